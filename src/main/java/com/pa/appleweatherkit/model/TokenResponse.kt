/*
 * Reads the JSON "result" field, whose value TokenApiCall passes to onToken as the token.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

data class TokenResponse(@SerializedName("result")
                          val result: String? = null) {
}

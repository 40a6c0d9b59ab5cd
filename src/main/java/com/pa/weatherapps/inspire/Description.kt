/*
 * Gson model holding the text of a JSON object's "_content" key.
 */
package com.pa.weatherapps.inspire

import com.google.gson.annotations.SerializedName

data class Description(
    @SerializedName("_content")
    val Content: String? = null
)

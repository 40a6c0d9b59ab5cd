/*
 * Gson model of the response wrapper: a photoset, empty when the key is absent, plus the stat
 * string.
 */
package com.pa.weatherapps.inspire

import com.google.gson.annotations.SerializedName

data class PhotosetResult(
    @SerializedName("photoset")
    val photoset: Photoset? = Photoset(),
    @SerializedName("stat")
    val stat: String? = null
)

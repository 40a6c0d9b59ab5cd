/*
 * Wraps a named daily forecast, pairing its metadata with the list of days that Gson decodes from
 * the matching JSON keys.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

data class ForecastDaily(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("metadata")
    var metadata: AWKMetadata? = AWKMetadata(),
    @SerializedName("days")
    var days: ArrayList<Days> = arrayListOf()
)

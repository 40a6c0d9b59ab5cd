/*
 * Hourly counterpart of the daily wrapper; when keys are missing, metadata defaults to a new
 * instance and hours to an empty list.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

data class ForecastHourly(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("metadata")
    var metadata: AWKMetadata? = AWKMetadata(),
    @SerializedName("hours")
    var hours: ArrayList<Hours> = arrayListOf()
)

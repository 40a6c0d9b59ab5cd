/*
 * Holds a next-hour forecast parsed by Gson, with metadata, summaries, start and end times as
 * strings, and per-minute entries.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin generates a no-argument constructor, and keys missing
 * from the JSON keep these defaults, such as empty lists.
 */
data class ForecastNextHour(

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("metadata")
    var metadata: AWKMetadata? = AWKMetadata(),

    @SerializedName("summary")
    var summary: ArrayList<Summary> = arrayListOf(),

    @SerializedName("forecastStart")
    var forecastStart: String? = null,

    @SerializedName("forecastEnd")
    var forecastEnd: String? = null,

    @SerializedName("minutes")
    var minutes: ArrayList<Minutes> = arrayListOf()
)

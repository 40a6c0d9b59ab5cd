/*
 * Holds one daytime forecast segment decoded by Gson, each property filled from the JSON key in
 * its SerializedName. Every property is nullable and defaults to null, so a key absent from the
 * payload leaves null instead of failing; start and end times stay raw strings.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Since every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can call before setting fields.
 */
data class DaytimeForecast(
    @SerializedName("forecastStart")
    var forecastStart: String? = null,
    @SerializedName("forecastEnd")
    var forecastEnd: String? = null,
    @SerializedName("cloudCover")
    var cloudCover: Double? = null,
    @SerializedName("conditionCode")
    var conditionCode: String? = null,
    @SerializedName("humidity")
    var humidity: Double? = null,
    @SerializedName("precipitationAmount")
    var precipitationAmount: Double? = null,
    @SerializedName("precipitationChance")
    var precipitationChance: Double? = null,
    @SerializedName("precipitationType")
    var precipitationType: String? = null,
    @SerializedName("snowfallAmount")
    var snowfallAmount: Double? = null,
    @SerializedName("temperatureMax")
    var temperatureMax: Double? = null,
    @SerializedName("temperatureMin")
    var temperatureMin: Double? = null,
    @SerializedName("windDirection")
    var windDirection: Int? = null,
    @SerializedName("windGustSpeedMax")
    var windGustSpeedMax: Double? = null,
    @SerializedName("windSpeed")
    var windSpeed: Double? = null,
    @SerializedName("windSpeedMax")
    var windSpeedMax: Double? = null
)

/*
 * Holds one JSON object of forecast values for Gson, binding each property to the identically
 * spelled key via @SerializedName, so renaming a Kotlin property leaves the JSON mapping intact;
 * start and end times stay unparsed strings.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, which gives Kotlin a no-argument constructor Gson can use;
 * keys absent from the JSON then leave their properties null.
 */
data class RestOfDayForecast(
    @SerializedName("forecastStart") var forecastStart: String? = null,
    @SerializedName("forecastEnd") var forecastEnd: String? = null,
    @SerializedName("cloudCover") var cloudCover: Double? = null,
    @SerializedName("conditionCode") var conditionCode: String? = null,
    @SerializedName("humidity") var humidity: Double? = null,
    @SerializedName("precipitationAmount") var precipitationAmount: Double? = null,
    @SerializedName("precipitationChance") var precipitationChance: Double? = null,
    @SerializedName("precipitationType") var precipitationType: String? = null,
    @SerializedName("snowfallAmount") var snowfallAmount: Double? = null,
    @SerializedName("temperatureMax") var temperatureMax: Double? = null,
    @SerializedName("temperatureMin") var temperatureMin: Double? = null,
    @SerializedName("windDirection") var windDirection: Int? = null,
    @SerializedName("windGustSpeedMax") var windGustSpeedMax: Double? = null,
    @SerializedName("windSpeed") var windSpeed: Double? = null,
    @SerializedName("windSpeedMax") var windSpeedMax: Double? = null
)

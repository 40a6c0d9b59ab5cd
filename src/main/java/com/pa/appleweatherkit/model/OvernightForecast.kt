/*
 * Holds one forecast period bounded by forecastStart and forecastEnd, filled by Gson matching JSON
 * keys to the field annotations; times and codes stay raw strings, and no units are converted.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * The field: target puts each SerializedName on the backing field Gson reads; since every
 * parameter has a default, Kotlin emits a no-argument constructor, so absent keys stay null.
 */
data class OvernightForecast(

    @field:SerializedName("forecastStart") var forecastStart: String? = null,

    @field:SerializedName("forecastEnd") var forecastEnd: String? = null,

    @field:SerializedName("cloudCover") var cloudCover: Double? = null,

    @field:SerializedName("conditionCode") var conditionCode: String? = null,

    @field:SerializedName("humidity") var humidity: Double? = null,

    @field:SerializedName("precipitationAmount") var precipitationAmount: Double? = null,

    @field:SerializedName("precipitationChance") var precipitationChance: Double? = null,

    @field:SerializedName("precipitationType") var precipitationType: String? = null,

    @field:SerializedName("snowfallAmount") var snowfallAmount: Double? = null,

    @field:SerializedName("temperatureMax") var temperatureMax: Double? = null,

    @field:SerializedName("temperatureMin") var temperatureMin: Double? = null,

    @field:SerializedName("windDirection") var windDirection: Int? = null,

    @field:SerializedName("windGustSpeedMax") var windGustSpeedMax: Double? = null,

    @field:SerializedName("windSpeed") var windSpeed: Double? = null,

    @field:SerializedName("windSpeedMax") var windSpeedMax: Double? = null

)  {}

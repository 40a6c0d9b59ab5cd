package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * The weather forecast for a single hour, read from JSON by Gson.
 */
data class Hours(
    // region instance properties

    /** The start of the forecasted hour. */
    @SerializedName("forecastStart") var forecastStart: String? = null,

    /** The share of the sky covered by clouds. */
    @SerializedName("cloudCover") var cloudCover: Double? = null,

    /** A string that represents the weather condition for the hour. */
    @SerializedName("conditionCode") var conditionCode: String? = null,

    /** A Boolean value that indicates whether it is daylight for the location. */
    @SerializedName("daylight") var daylight: Boolean? = null,

    /** The relative humidity. */
    @SerializedName("humidity") var humidity: Double? = null,

    /** The expected amount of precipitation for the hour. */
    @SerializedName("precipitationAmount") var precipitationAmount: Double? = null,

    /** The precipitation intensity for the hour. */
    @SerializedName("precipitationIntensity") var precipitationIntensity: Double? = null,

    @SerializedName("precipitationChance") var precipitationChance: Double? = null,
    @SerializedName("precipitationType") var precipitationType: String? = null,
    @SerializedName("pressure") var pressure: Double? = null,
    @SerializedName("pressureTrend") var pressureTrend: String? = null,
    @SerializedName("snowfallIntensity") var snowfallIntensity: Double? = null,
    @SerializedName("snowfallAmount") var snowfallAmount: Double? = null,
    @SerializedName("temperature") var temperature: Double? = null,
    @SerializedName("temperatureApparent") var temperatureApparent: Double? = null,
    @SerializedName("temperatureDewPoint") var temperatureDewPoint: Double? = null,
    @SerializedName("uvIndex") var uvIndex: Long? = null,
    @SerializedName("visibility") var visibility: Double? = null,
    @SerializedName("windDirection") var windDirection: Int? = null,
    @SerializedName("windGust") var windGust: Double? = null,
    @SerializedName("windSpeed") var windSpeed: Double? = null

    // endregion instance properties
)

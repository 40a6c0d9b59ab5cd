/*
 * Holds the current-conditions part of a weather response as Gson deserializes it, with each
 * property filled from the JSON key named in its SerializedName annotation and written back under
 * that key when serialized.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A key missing
 * from the JSON leaves its property at that default: null for every field except metadata, which
 * starts as an empty AWKMetadata. Callers should still null-check each value, since they are all
 * mutable and nullable.
 */
data class CurrentWeather(
    @SerializedName("name") var name: String ? = null,
    @SerializedName("metadata") var metadata: AWKMetadata? = AWKMetadata(),
    @SerializedName("asOf") var asOf: String? = null,
    @SerializedName("cloudCover") var cloudCover: Double? = null,
    @SerializedName("cloudCoverLowAltPct") var cloudCoverLowAltPct: Double? = null,
    @SerializedName("cloudCoverMidAltPct") var cloudCoverMidAltPct: Double? = null,
    @SerializedName("cloudCoverHighAltPct") var cloudCoverHighAltPct: Double? = null,
    @SerializedName("conditionCode") var conditionCode: String? = null,
    @SerializedName("daylight") var daylight: Boolean? = null,
    @SerializedName("humidity") var humidity: Double? = null,
    @SerializedName("precipitationIntensity") var precipitationIntensity: Double? = null,
    @SerializedName("pressure") var pressure: Double? = null,
    @SerializedName("pressureTrend") var pressureTrend: String? = null,
    @SerializedName("temperature") var temperature: Double? = null,
    @SerializedName("temperatureApparent") var temperatureApparent: Double? = null,
    @SerializedName("temperatureDewPoint") var temperatureDewPoint: Double? = null,
    @SerializedName("uvIndex") var uvIndex: Long? = null,
    @SerializedName("visibility") var visibility: Double? = null,
    @SerializedName("windDirection") var windDirection: Int? = null,
    @SerializedName("windGust") var windGust: Double? = null,
    @SerializedName("windSpeed") var windSpeed: Double? = null
)

package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * The metadata block of each WeatherKit data set.
 */
data class AWKMetadata(
    @SerializedName("attributionURL") var attributionURL: String? = null,
    @SerializedName("expireTime") var expireTime: String? = null,
    @SerializedName("latitude") var latitude: Double? = null,
    @SerializedName("longitude") var longitude: Double? = null,
    @SerializedName("readTime") var readTime: String? = null,
    @SerializedName("reportedTime") var reportedTime: String? = null,
    @SerializedName("units") var units: String? = null,
    @SerializedName("version") var version: Int? = null
)

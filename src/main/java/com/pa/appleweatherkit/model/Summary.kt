/*
 * Binds one JSON object to four nullable properties through Gson, each keyed by its own name.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Null defaults keep properties null when the JSON omits their keys.
 */
data class Summary(
    @SerializedName("startTime") var startTime: String? = null,
    @SerializedName("condition") var condition: String? = null,
    @SerializedName("precipitationChance") var precipitationChance: Double? = null,
    @SerializedName("precipitationIntensity") var precipitationIntensity: Double? = null
)

/*
 * Holds one timed precipitation entry, filled by Gson matching JSON keys to field annotations;
 * absent keys stay null.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

data class Minutes(

    @field:SerializedName("startTime") var startTime: String? = null,

    @field:SerializedName("precipitationChance") var precipitationChance: Double? = null,

    @field:SerializedName("precipitationIntensity") var precipitationIntensity: Double? = null

) {}

/*
 * Gson model for one coordinate pair with an integer value and a colour string.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Each field is null when its key is missing.
 */
data class Calculated(

    @field:SerializedName("lat")
    val lat: Double? = null,

    @field:SerializedName("long")
    val long: Double? = null,

    @field:SerializedName("value")
    val value: Int? = null,

    @field:SerializedName("colour")
    val colour: String? = null
)

/*
 * Gson maps JSON keys onto these properties by the listed names; every field is nullable and
 * defaults to null, so absent keys stay null.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class Highest(
    @SerializedName("date") var date: String? = null,

    @SerializedName("colour") var colour: String? = null,

    @SerializedName("lat") var lat: Double? = null,

    @SerializedName("long") var long: Double? = null,

    @SerializedName("value") var value: Int? = null,
)

/*
 * Gson maps the feels-like temperatures for the day, night, evening and morning of one day, and
 * each one stays null when it is absent.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class FeelsLike(
    @SerializedName("day")
    val day: Double? = null,
    @SerializedName("night")
    val night: Double? = null,
    @SerializedName("eve")
    val eve: Double? = null,
    @SerializedName("morn")
    val morn: Double? = null
)

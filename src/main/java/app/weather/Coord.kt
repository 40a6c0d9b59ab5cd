/*
 * Holds the longitude and latitude nested inside City; either one stays null when its key is
 * absent.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class Coord(
    @SerializedName("lon")
    private var lon: Double? = null,
    @SerializedName("lat")
    private var lat: Double? = null
)

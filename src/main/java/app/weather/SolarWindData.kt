/*
 * Gson maps solar wind and Kp readings and keeps them as nullable strings exactly as they arrive,
 * so no number parsing happens in this class.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class SolarWindData(
    @SerializedName("bz")
    val bz: String? = null,
    @SerializedName("density")
    val density: String? = null,
    @SerializedName("speed")
    val speed: String? = null,
    @SerializedName("kp1hour")
    val kp1hour: String? = null,
    @SerializedName("kp4hour")
    val kp4hour: String? = null,
    @SerializedName("kp")
    val kp: String? = null
) {
    /**
     * Replaces the generated toString, so the output is labelled Colour rather than the class
     * name.
     */
    override fun toString(): String {
        return "Colour(bz=$bz, density=$density, speed=$speed, kp1hour=$kp1hour, kp4hour=$kp4hour, kp=$kp)"
    }
}

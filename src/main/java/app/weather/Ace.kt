/*
 * Gson model for one set of readings keyed by date, keeping each numeric-looking value as a
 * nullable string.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and an absent colour key
 * stays a non-null SolarWindData.
 */
data class Ace(

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("bz")
	val bz: String? = null,

	@field:SerializedName("density")
	val density: String? = null,

	@field:SerializedName("speed")
	val speed: String? = null,

	@field:SerializedName("kp1hour")
	val kp1hour: String? = null,

	@field:SerializedName("kp4hour")
	val kp4hour: String? = null,

	@field:SerializedName("kp")
	val kp: String? = null,

	@field:SerializedName("colour")
	val colour: SolarWindData? = SolarWindData()
) {
}

/*
 * Gson model holding six nullable Double values keyed day, min, max, night, eve and morn.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Any key absent from the JSON leaves its field null.
 */
data class Temp(

	@field:SerializedName("day")
	val day: Double? = null,

	@field:SerializedName("min")
	val min: Double? = null,

	@field:SerializedName("max")
	val max: Double? = null,

	@field:SerializedName("night")
	val night: Double? = null,

	@field:SerializedName("eve")
	val eve: Double? = null,

	@field:SerializedName("morn")
	val morn: Double? = null
) {
}

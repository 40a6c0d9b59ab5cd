package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Solar wind speed of the V2 aurora feed with its colour code.
 */
data class Speed(

	@field:SerializedName("value")
	val value: Double? = null,

	@field:SerializedName("color")
	val color: String? = null,

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("request_date")
	val requestDate: String? = null
)

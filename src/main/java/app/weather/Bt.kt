/*
 * Gson model for one reading: a Double value, a colour string, and two dates kept as unparsed
 * text.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class Bt(

	@field:SerializedName("value")
	val value: Double? = null,

	@field:SerializedName("color")
	val color: String? = null,

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("request_date")
	val requestDate: String? = null
) {
}

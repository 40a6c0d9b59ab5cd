/*
 * Gson model that groups a date, an Ace block, a Probability block, a weather flag and a list of
 * message strings.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * The message list defaults to empty rather than null.
 */
data class AuroraAllData(

	@field:SerializedName("date")
	val date: String? = null,

	@field:SerializedName("ace")
	val ace: Ace? = Ace(),

	@field:SerializedName("weather")
	val weather: Boolean? = null,

	@field:SerializedName("probability")
	val probability: Probability? = Probability(),

	@field:SerializedName("message")
	val message: ArrayList<String> = ArrayList()
) {
}

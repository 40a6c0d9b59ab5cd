/*
 * Gson maps a density reading with its colour, date and request date, and each field stays null
 * when its key is missing.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class DensityData(
    @SerializedName("value")
    val value: Double? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("request_date")
    val requestDate: String? = null
) {
    /**
     * Replaces the generated toString, so the output is labelled Density rather than the class
     * name.
     */
    override fun toString(): String {
        return "Density(value=$value, color=$color, date=$date, requestDate=$requestDate)"
    }
}

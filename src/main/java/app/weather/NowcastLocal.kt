/*
 * Gson-mapped local nowcast reading, with value, coordinates, color, date and request date.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Only value and color are public; lat and long parse as Double here, unlike the Int coordinates
 * in NowcastHighest.
 */
data class NowcastLocal(
        @SerializedName("value") var value: Int? = null,
        @SerializedName("lat") private var lat: Double? = null,
        @SerializedName("long") private var long: Double? = null,
        @SerializedName("color") var color: String? = null,
        @SerializedName("date") private var date: String? = null,
        @SerializedName("request_date") private var requestDate: String? = null)

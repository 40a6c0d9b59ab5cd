/*
 * Gson-mapped record of the highest nowcast reading, with its coordinates, value, color, date and
 * request date.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Every property is private, nullable and null by default, so a missing JSON key leaves it null.
 */
data class NowcastHighest(
        @SerializedName("lat") private var lat: Int? = null,
        @SerializedName("long") private var long: Int? = null,
        @SerializedName("value") private var value: Int? = null,
        @SerializedName("color") private var color: String? = null,
        @SerializedName("date") private var date: String? = null,
        @SerializedName("request_date") private var requestDate: String? = null)

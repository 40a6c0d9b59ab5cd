/*
 * Gson-mapped weather condition entry with id, main group, description and icon.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Only description and icon are public; a missing key leaves its field null.
 */
data class OpenWeather(
        @SerializedName("id") private var id: Int? = null,
        @SerializedName("main") private var main: String? = null,
        @SerializedName("description") var description: String? = null,
        @SerializedName("icon") var icon: String? = null)

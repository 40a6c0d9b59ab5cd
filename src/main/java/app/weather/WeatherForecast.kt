/*
 * Gson-mapped forecast response holding city, status code, message, count and the OpenWeatherList
 * entries.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing city or list key yields an empty City or list.
 */
data class WeatherForecast(
        @SerializedName("city") private var city: City? = City(),
        @SerializedName("cod") private var cod: String? = null,
        @SerializedName("message") private var message: Double? = null,
        @SerializedName("cnt") private var cnt: Int? = null,
        @SerializedName("list") var list: ArrayList<OpenWeatherList> = ArrayList()
)

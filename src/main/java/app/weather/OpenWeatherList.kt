package app.weather

import com.google.gson.annotations.SerializedName

/**
 * One day of the OpenWeatherMap daily forecast: times in epoch seconds, temperatures in Kelvin,
 * wind in m/s, pop as a fraction and clouds in percent.
 */
data class OpenWeatherList(
        @SerializedName("dt") var timestamp: Long? = null,
        @SerializedName("sunrise") var sunrise: Long? = null,
        @SerializedName("sunset") var sunset: Long? = null,
        @SerializedName("temp") var temp: Temp? = Temp(),
        @SerializedName("feels_like") var feelsLike: FeelsLike? = null,
        @SerializedName("pressure") var pressure: Double? = null,
        @SerializedName("humidity") var humidity: Int? = null,
        @SerializedName("weather") var weather: ArrayList<OpenWeather>? = ArrayList(),
        @SerializedName("speed") var windSpeed: Double? = null,
        @SerializedName("deg") var windDegrees: Double? = null,
        @SerializedName("gust") var windGust: Double? = null,
        @SerializedName("clouds") var clouds: Int? = null,
        @SerializedName("pop") var precipitationProbability: Double? = null,
        @SerializedName("rain") var rainVolume: Double? = null
)

package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Results of the twilight service: times as the service formats them, day length in seconds.
 */
data class SunTimes(
    @SerializedName("sunrise") var sunrise: String? = null,
    @SerializedName("sunset") var sunset: String? = null,
    @SerializedName("solar_noon") var solarNoon: String? = null,
    @SerializedName("day_length") var dayLength: Long? = null,
    @SerializedName("civil_twilight_begin") var civilTwilightBegin: String? = null,
    @SerializedName("civil_twilight_end") var civilTwilightEnd: String? = null,
    @SerializedName("nautical_twilight_begin") var nauticalTwilightBegin: String? = null,
    @SerializedName("nautical_twilight_end") var nauticalTwilightEnd: String? = null,
    @SerializedName("astronomical_twilight_begin") var astronomicalTwilightBegin: String? = null,
    @SerializedName("astronomical_twilight_end") var astronomicalTwilightEnd: String? = null
)

/*
 * Holds the display texts of one current-weather report as read-only values. Being Serializable,
 * it can be passed as a whole. high, low and pressure default to empty strings when not given, and
 * the *Text properties simply return the constructor values.
 */
package app.settings

import app.astro.IconMapper
import java.io.Serializable
import java.util.Date

/**
 * The current-weather summary WeatherTextHelper builds from a forecast: texts ready to show in the
 * current-weather widget and to send to the watch (as JSON) by WearableSync.
 */
data class SettingsEntry(
    val cityName: String,
    val temperature: String,
    val precipitation: String,
    val clouds: String,
    val wind: String,
    val humidity: String,
    val visibility: String,
    val weatherConditionCode: String?,
    val sunrise: String,
    val sunSet: String,
    val reportTime: Date?,
    val weatherConditionTextDesc: String?,
    val type: Int,
    val lastUpdate: Date?,
    val high: String = "",
    val low: String = "",
    val pressure: String = ""
) : Serializable {
    val temperatureText: String get() = temperature
    val highText: String get() = high
    val lowText: String get() = low
    val windText: String get() = wind
    val humidityText: String get() = humidity
    val precipText: String get() = precipitation
    val pressureText: String get() = pressure
    val sunriseText: String get() = sunrise
    val sunsetText: String get() = sunSet
    /**
     * A null condition code becomes an empty string before IconMapper.getConditionIcon is called,
     * so that lookup never receives null. The icon is looked up again on every read.
     */
    val iconResource: Int get() = IconMapper.getConditionIcon(weatherConditionCode ?: "")
}

package app.settings

import java.io.Serializable
import java.util.Date

/**
 * The current weather as sent to the wearable (WearableSync.sendCurrentWeather): display texts
 * built by WeatherTextHelper.buildWeatherSummary.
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
    val reportTime: String?,
    val weatherConditionTextDesc: String?,
    val type: Int,
    val lastUpdate: Date?
) : Serializable

/*
 * Holds one day's forecast as preformatted strings, a nullable icon Drawable and Int values, ready
 * for display rather than calculation.
 */
package app.data

import android.graphics.drawable.Drawable

/**
 * Values arrive already converted to text, so any formatting or units must be applied before
 * construction.
 */
data class DailyForecast(
    val visibility: String,
    val description: String,
    val temperatureMin: String,
    val temperatureMax: String,
    val sunRiseTime: String,
    val sunSetTime: String,
    val cloudValueText: String,
    val time: String,
    val windSpeed: String,
    val windDirection: String,
    val precipitationChance: String,
    val weatherIcon: Drawable?,
    val weatherIconColor: Int,
    val fotoscore: Int,
    val fotoscoreColor: Int,
    val temperatureIcon: String
)

/*
 * Holds one hour of forecast data as display-ready values: mostly preformatted strings, plus a
 * nullable icon drawable, color ints, a numeric fotoscore and a daylight flag.
 */
package app.data

import android.graphics.drawable.Drawable

data class HourlyForecast(
    val precipitationChance: String,
    val precipitationIntensity: String,
    val temperature: String,
    val cloudCover: String,
    val conditionCode: String,
    val weatherIcon: Drawable?,
    val weatherIconBgColor: Int,
    val daylight: Boolean,
    val time: String,
    val fotoscore: Int,
    val fotoscoreColor: Int,
    val sunIcon: String,
    val sunValue: String,
    val windSpeed: String,
    val windDirection: String,
) {
    /**
     * Replaces the generated toString, so the output carries the label MyHourlyForecast instead of
     * the class name; the fields appear in constructor order.
     */
    override fun toString(): String {
        return "MyHourlyForecast(precipitationChance=$precipitationChance, precipitationIntensity=$precipitationIntensity, temperature=$temperature, cloudCover=$cloudCover, conditionCode=$conditionCode, weatherIcon=$weatherIcon, weatherIconBgColor=$weatherIconBgColor, daylight=$daylight, time=$time, fotoscore=$fotoscore, fotoscoreColor=$fotoscoreColor, sunIcon=$sunIcon, sunValue=$sunValue, windSpeed=$windSpeed, windDirection=$windDirection)"
    }
}

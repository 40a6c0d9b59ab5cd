/*
 * One forecast entry held as ready-made strings, plus an Int fotoscore and its colour; weatherIcon
 * may be null, and visibility is private, so outside code cannot read it.
 */
package app.weather

data class WeatherDetail(private val visibility: String, val description: String, val temperatureMin: String, val temperatureMax: String, val sunRiseTime: String, val sunSetTime: String, val cloudValue: String, val time: String, val windSpeed: String, val windDirection: String, val precipitationChance: String, val weatherIcon: String?, val fotoscore: Int, val fotoscoreColor: Int, val temperatureIcon: String)

/*
 * Holds one location's weather readings and sun times at the asOf moment; any reading or sun time
 * may be null.
 */
package app.weather

data class FotoScoreModel(
    val latitude: Double,
    val longitude: Double,
    val timezone: String,
    val asOf: Long,
    val precipitationIntensity: Double?,
    val windSpeed: Double?,
    val cloudCover: Double?,
    val visibility: Double?,
    val sunrise: Long?,
    val sunset: Long?,
    val solarNoon: Long?
)

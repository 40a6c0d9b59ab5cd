package app.weather

/**
 * One API response kept in the offline table: the raw text, when it arrived (epoch ms), the
 * location name it was asked for and the API type that sets its lifetime in OfflineCache.
 */
data class CachedForecast(
    val response: String,
    val responseTime: Long,
    val locationName: String,
    val apiType: Int
)

package app.weather

/**
 * One location of a session.
 */
data class SessionData(
    val latitude: Double,
    val longitude: Double,
    val country: String,
    val locationName: String
)

package app.weather

/**
 * Represents the complete aurora forecast data.
 */
data class MyAuroraAceDataAll(
    val chance: String,
    val bz: String,
    val bt: String,
    val density: String,
    val speed: String,
    val kp1hour: String,
    val kp3hour: String,
    val kp4hour: String,
    val kp: String,
    val chanceColor: Int,
    val bzColor: Int,
    val btColor: Int,
    val densityColor: Int,
    val speedColor: Int,
    val kp1hourColor: Int,
    val kp3hourColor: Int,
    val kp4hourColor: Int,
    val kpColor: Int,
)

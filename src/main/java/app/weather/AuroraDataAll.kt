/*
 * Pairs each aurora reading, kept as display text, with an Int colour in the same order. The alias
 * getters below add no state.
 */
package app.weather

/**
 * Represents the complete aurora forecast data.
 */
data class AuroraDataAll(
    val locationPrediction: String,
    val bz: String,
    val bt: String,
    val density: String,
    val speed: String,
    val auroraNowcast: String,
    val kp3hour: String,
    val kp4hour: String,
    val kpCurrent: String,
    val locationPredictionColor: Int,
    val bzColor: Int,
    val btColor: Int,
    val densityColor: Int,
    val speedColor: Int,
    val auroraNowcastColor: Int,
    val kp3hourColor: Int,
    val kp4hourColor: Int,
    val kpCurrentColor: Int,
) {
    // The screen reads the same values under these names.
    val chance: String get() = locationPrediction
    val chanceColor: Int get() = locationPredictionColor
    /**
     * kp maps to kpCurrent, not to the three-hour or four-hour Kp values.
     */
    val kp: String get() = kpCurrent
    val kpColor: Int get() = kpCurrentColor
}

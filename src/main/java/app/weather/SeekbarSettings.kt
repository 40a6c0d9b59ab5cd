package app.weather

/**
 * Saved width and x position of the drone page's temperature and slider seekbars; -1 when never
 * saved.
 */
data class SeekbarSettings(
    val tempWidth: Int,
    val tempX: Float,
    val sliderWidth: Int,
    val sliderX: Float
)

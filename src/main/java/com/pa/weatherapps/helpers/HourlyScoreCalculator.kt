/*
 * Rates how promising the sky looks at one moment. It finds the forecast hour whose one-hour
 * window holds the calendar's time, then scores that hour's cloud cover, rain chance and
 * visibility. Each forecast start is turned into epoch milliseconds with the calendar's own zone
 * id before the comparison.
 */
package com.pa.weatherapps.helpers

import com.pa.appleweatherkit.model.Hours
import java.util.Calendar

/**
 * Sunrise/sunset quality (0..100 %) from the forecast hour that holds the calendar's time: some
 * cloud (30-70 %) colours best, a clear or overcast sky less; rain and haze take points off.
 * -1 when no forecast hour holds that time.
 */
object HourlyScoreCalculator {

    private const val HOUR = 3600000L

    @JvmStatic
    fun calculateScore(hours: List<Hours>?, calendar: Calendar): Int {
        if (hours == null) return -1
        val time = calendar.timeInMillis
        val zone = calendar.timeZone.id
        val hour = hours.firstOrNull {
            val start = it.forecastStart ?: return@firstOrNull false
            val startMillis = TimeUtils.toEpochMillis(start, zone)
            // The window is half-open, [start, start + 1 h), so a time exactly on the hour belongs
            // to the hour that starts then. Entries without a start are skipped.
            time >= startMillis && time < startMillis + HOUR
        } ?: return -1
        val cloud = hour.cloudCover ?: 0.0
        var score = when {
            cloud < 0.1 -> 40
            cloud < 0.3 -> 70
            cloud <= 0.7 -> 100
            cloud <= 0.9 -> 50
            else -> 10
        }
        // Example: cloud 0.5 scores 100, a 40 % rain chance takes away 20, and visibility of 8000
        // m takes away 20 more, giving 60. A missing value counts as 0 cloud (score 40), no rain
        // chance and no visibility penalty.
        score -= ((hour.precipitationChance ?: 0.0) * 50).toInt()
        val visibility = hour.visibility
        if (visibility != null && visibility < 10000) score -= 20
        // Clamped so that a low base with heavy rain never goes below 0: 10 − 50 − 20 becomes 0.
        return score.coerceIn(0, 100)
    }
}

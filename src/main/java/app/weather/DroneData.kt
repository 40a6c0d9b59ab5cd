/*
 * Describes drone flying conditions for one time slot, and each weather measure comes as a display
 * title, an integer value and a colour Int. Dates, titles and most values are fixed when the
 * object is built. The summary, every colour, both drawables and kpValue are var, so they can be
 * changed on the same object afterwards.
 */
package app.weather

import android.graphics.drawable.Drawable

data class DroneData(
    val date: Long,
    val dateStr: String,

    var summary: String,
    var summaryColor: Int,

    var drawableBg: Drawable?,
    var drawableFly: Drawable?,

    val temperatureTitle: String,
    val temperatureValue: Int,
    var temperatureColor: Int,

    val visibilityTitle: String,
    val visibilityValue: Int,
    var visibilityColor: Int,

    val windSpeedTitle: String,
    val windSpeedValue: Int,
    var windSpeedColor: Int,

    val windGustTitle: String,
    val windGustValue: Int,
    var windGustColor: Int,

    val precipitationTitle: String,
    val precipitationValue: Int,
    var precipitationColor: Int,

    val kpTitle: String,
    var kpValue: Int,
    var kpColor: Int,


    ) {
    /**
     * Prints every constructor property under the DroneDataT label.
     */
    override fun toString(): String {
        return "DroneDataT(date=$date, dateStr=$dateStr, summary=$summary, summaryColor=$summaryColor, drawableBg=$drawableBg, drawableFly=$drawableFly, temperatureTitle=$temperatureTitle, temperatureValue=$temperatureValue, temperatureColor=$temperatureColor, visibilityTitle=$visibilityTitle, visibilityValue=$visibilityValue, visibilityColor=$visibilityColor, windSpeedTitle=$windSpeedTitle, windSpeedValue=$windSpeedValue, windSpeedColor=$windSpeedColor, windGustTitle=$windGustTitle, windGustValue=$windGustValue, windGustColor=$windGustColor, precipitationTitle=$precipitationTitle, precipitationValue=$precipitationValue, precipitationColor=$precipitationColor, kpTitle=$kpTitle, kpValue=$kpValue, kpColor=$kpColor)"
    }
    
}

/*
 * Holds a result flag and labelled sun-phase times as strings, plus day and night durations and
 * integer weights; every field but result defaults to empty or zero.
 */
package app.aurora

data class SunTimes(

    val result: Boolean,

    val firstLight: String = "",
    val blueHourStart: String = "",
    val sunrise: String = "",
    val goldenHourEnd: String = "",
    val noon: String = "",
    val goldenHourStart: String = "",
    val sunset: String = "",
    val blueHourEnd: String = "",
    val night: String = "",

    val sunOverHeadStart: String = "",
    val sunOverHeadEnd: String = "",

    val dayTime: String = "",
    val nightTime: String = "",

    val dayWeight: Int = 0,
    val nightWeight: Int = 0
)

/*
 * Holds a location's sixteen custom-alert integers as mutable fields and exposes them under two
 * more naming schemes. Both schemes are plain getters over the same storage, so a change made
 * through a var shows at once through every alias. value1 to value16 follow constructor order,
 * which keeps positional writers in step with the constructor.
 */
package app.weather

/**
 * Custom alert thresholds of one location, in the order of the custom_alerts columns. Each
 * parameter has an on flag (-1 off), a mode (above/below) and a range (the threshold).
 */
data class AlertData(
    var precipChance: Int,
    var precipChanceMode: Int,
    var precipChanceRange: Int,
    var precipIntensity: Int,
    var precipIntensityMode: Int,
    var precipIntensityRange: Int,
    var temperature: Int,
    var temperatureMode: Int,
    var temperatureRange: Int,
    var windSpeed: Int,
    var windSpeedMode: Int,
    var windSpeedRange: Int,
    var cloudCoverage: Int,
    var cloudCoverMode: Int,
    var cloudCoverRange: Int,
    var fog: Int
) {
    // By position, as saveCustomAlerts takes them.
    val value1 get() = precipChance
    val value2 get() = precipChanceMode
    val value3 get() = precipChanceRange
    val value4 get() = precipIntensity
    val value5 get() = precipIntensityMode
    val value6 get() = precipIntensityRange
    /**
     * value7 reads temperature, which is the on flag, not a temperature reading.
     */
    val value7 get() = temperature
    val value8 get() = temperatureMode
    val value9 get() = temperatureRange
    val value10 get() = windSpeed
    val value11 get() = windSpeedMode
    val value12 get() = windSpeedRange
    val value13 get() = cloudCoverage
    val value14 get() = cloudCoverMode
    val value15 get() = cloudCoverRange
    val value16 get() = fog

    // As the notification check reads them: mode = on flag, operator = mode, value = range.
    val chanceMode get() = precipChance
    /**
     * In this scheme the names shift: Operator reads the mode field and Value reads the range. For
     * example, chanceOperator returns precipChanceMode.
     */
    val chanceOperator get() = precipChanceMode
    val chanceValue get() = precipChanceRange
    val intensityMode get() = precipIntensity
    val intensityOperator get() = precipIntensityMode
    val intensityValue get() = precipIntensityRange
    /**
     * Temperature has no on-flag alias here. Its name would be temperatureMode, which is already
     * the mode field, so the flag is read from temperature itself.
     */
    val temperatureOperator get() = temperatureMode
    val temperatureValue get() = temperatureRange
    val windMode get() = windSpeed
    val windOperator get() = windSpeedMode
    val windValue get() = windSpeedRange
    val cloudMode get() = cloudCoverage
    val cloudOperator get() = cloudCoverMode
    val cloudValue get() = cloudCoverRange
    /**
     * humidityMode reads fog, the sixteenth value, which has no operator or value partner.
     */
    val humidityMode get() = fog
}

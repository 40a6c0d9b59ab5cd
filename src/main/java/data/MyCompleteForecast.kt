package data

import java.util.Calendar

/**
 * Flattened snapshot of one location's forecast. The Cf, Df, Hf and Nhf suffixes group attribution
 * URL and units per forecast section. Alert fields are nullable for when no alert is present,
 * while weatherAlerts and weatherAlertsNo still hold the list and count. The time default is read
 * from Calendar when the object is built, in epoch milliseconds, so copy() keeps the original
 * timestamp unless time is passed explicitly.
 */
data class MyCompleteForecast(
    val locationId: Int,
    val latitude: Double,
    val longitude: Double,
    val timezone: String,
    val asOf: String,
    val cloudCover: Double,
    val cloudCoverLowAltPct: Double,
    val cloudCoverMidAltPct: Double,
    val cloudCoverHighAltPct: Double,
    val conditionCode: String,
    val daylight: Boolean,
    val humidity: Double,
    val precipitationIntensity: Double,
    val pressure: Double,
    val pressureTrend: String,
    val temperature: Double,
    val temperatureApparent: Double,
    val temperatureDewPoint: Double,
    val uvIndex: Long,
    val visibility: Double,
    val windDirection: Int,
    val windGust: Double,
    val windSpeed: Double,
    val attributionURLCf: String,
    val unitsCf: String,
    val forecastDailyDays: List<Any>,
    val attributionURLDf: String,
    val unitsDf: String,
    val forecastHourlyHours: List<Any>,
    val attributionURLHf: String,
    val unitsHf: String,
    val forecastNextHourStart: String,
    val forecastNextHourEnd: String,
    val forecastNextHourSummary: List<Any>,
    val forecastNextHourMinutes: List<Any>,
    val attributionURLNhf: String,
    val unitsNhf: String,
    val isForecastNextHour: String,
    val weatherAlertsName: String?,
    val weatherAlertsAttribution: String?,
    val weatherAlertsExpireTime: String?,
    val weatherAlertsProviderName: String?,
    val weatherAlertsDetailsUrl: String?,
    val weatherAlerts: List<Any>,
    val weatherAlertsNo: Int,
    val time: Long = Calendar.getInstance().timeInMillis
)

package app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pa.appleweatherkit.model.Alerts
import com.pa.appleweatherkit.model.Days
import com.pa.appleweatherkit.model.Hours
import com.pa.appleweatherkit.model.Minutes
import com.pa.appleweatherkit.model.Summary
import java.util.Calendar

/**
 * Flattened snapshot of one location's forecast. The Cf, Df, Hf and Nhf suffixes group attribution
 * URL and units per forecast section. Alert fields are nullable for when no alert is present,
 * while weatherAlerts holds the list and weatherAlertsNo is 1 when there are none, else 0. The
 * time default is read from Calendar when the object is built, in epoch milliseconds, so copy()
 * keeps the original timestamp unless time is passed explicitly.
 */
@Entity(tableName = "all_forecast_table")
data class CompleteForecast(
    @PrimaryKey val locationId: Int,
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
    val forecastDailyDays: List<Days>,
    val attributionURLDf: String,
    val unitsDf: String,
    val forecastHourlyHours: List<Hours>,
    val attributionURLHf: String,
    val unitsHf: String,
    val forecastNextHourStart: String,
    val forecastNextHourEnd: String,
    val forecastNextHourSummary: List<Summary>,
    val forecastNextHourMinutes: List<Minutes>,
    val attributionURLNhf: String,
    val unitsNhf: String,
    @get:JvmName("getIsForecastNextHour") val isForecastNextHour: String,
    val weatherAlertsName: String?,
    val weatherAlertsAttribution: String?,
    val weatherAlertsExpireTime: String?,
    val weatherAlertsProviderName: String?,
    val weatherAlertsDetailsUrl: String?,
    val weatherAlerts: List<Alerts>,
    val weatherAlertsNo: Int,
    val time: Long = Calendar.getInstance().timeInMillis
)

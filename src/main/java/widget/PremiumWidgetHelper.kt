/*
 * Renders three kinds of home-screen widgets from one CompleteForecast: current conditions, a
 * next-hour precipitation chart, and sunrise/sunset quality scores. Each public update method
 * looks up the widget ids for its provider, builds one RemoteViews per id and hands it to the
 * shared AppWidgetManager. The minutely path works differently. It builds an MPAndroidChart
 * LineChart off-screen on the main looper and writes a summary sentence from the per-minute
 * intensities. It then pushes the widgets at once without a chart, and pushes them again with a
 * bitmap of the chart about 300 ms later. Intensities are plotted in thousandths of their unit and
 * divided back by 1000 for axis labels and descriptions.
 */
package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.res.ColorRes
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.ResourceIds
import res.StringRes
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.pa.weatherapps.helpers.HourlyScoreCalculator
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.splash.SplashActivity
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Holds one AppWidgetManager for the given context. None of the update methods keeps state between
 * calls, so each call rebuilds every widget of its kind from the forecast passed in.
 */
class PremiumWidgetHelper(private val context: Context) {

    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

    private fun getResourceString(resId: Int): String {
        return context.resources.getString(resId)
    }

    /**
     * Full display width in pixels, read again on each access. It sets the chart's width, and half
     * of it sets the chart's height.
     */
    private val displayWidth: Int
        get() {
            // androidx.window 1.0 (the served one) measures only an Activity's window; a widget has none.
            val width = context.resources.displayMetrics.widthPixels
            Log.e("PremWidHlp1", "getDisplayWidthNew2:$width")
            return width
        }

    /**
     * Reads the user's photographer type and the first day's sun times, scores the current sample,
     * then fills every current-weather widget with the same texts and icons.
     */
    fun updateCurrentWeatherWidgets(myCompleteForecast: CompleteForecast, locationName: String) {
        val currentWeatherIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetCurrentWeather::class.java))
        val weatherTextHelper = WeatherTextHelper(context)
        val weatherSummary = weatherTextHelper.buildWeatherSummary(locationName, myCompleteForecast)
        val mDatabase = WeatherDatabase(context)
        val cursorUserData = mDatabase.userDataCursor

        // Takes the last user-data row, or "0" when the cursor is empty. The string goes through
        // toInt() further down, so a non-numeric value there throws before any widget is updated.
        val photographerTypes: String = if (cursorUserData.moveToLast()) {
            cursorUserData.getString(cursorUserData.getColumnIndex("photographer_types"))
        } else {
            "0"
        }
        // The cursor and database are closed here, before scoring, because nothing below reads
        // from them again.
        cursorUserData.close()
        mDatabase.close()

        // Any sun time stays 0 when there is no first day or that field is null, and the 0 is
        // passed into the weather sample as it is.
        var sunrise: Long = 0
        var sunset: Long = 0
        var solarNoon: Long = 0
        if (myCompleteForecast.forecastDailyDays.isNotEmpty()) {
            val day = myCompleteForecast.forecastDailyDays[0]
            if (day!!.sunrise != null) {
                sunrise = TimeUtils.toEpochMillis(day.sunrise!!, myCompleteForecast.timezone)
            }
            if (day.sunset != null) {
                sunset = TimeUtils.toEpochMillis(day.sunset!!, myCompleteForecast.timezone)
            }
            if (day.solarNoon != null) {
                solarNoon = TimeUtils.toEpochMillis(day.solarNoon!!, myCompleteForecast.timezone)
            }
        }

        val ws = weatherTextHelper.createWeatherSample(
            myCompleteForecast.latitude, myCompleteForecast.longitude, myCompleteForecast.timezone,
            TimeUtils.toEpochMillis(myCompleteForecast.asOf, myCompleteForecast.timezone),
            myCompleteForecast.precipitationIntensity, myCompleteForecast.windSpeed, myCompleteForecast.cloudCover,
            myCompleteForecast.visibility, sunrise, sunset, solarNoon
        )
        val score = weatherTextHelper.scoreActivity(photographerTypes.toInt(), ws)
        val windColor = weatherTextHelper.getWindColor(score)
        // A null summary ends the call after the score has already been computed, and no widget is
        // touched. Widgets keep whatever they showed before.
        if (weatherSummary == null) {
            return
        }
        val iconRes = weatherTextHelper.getConditionIconRes(myCompleteForecast.conditionCode)

        Log.e("PremWidHlp1", "updateCurrentWeatherWidgets:" + currentWeatherIds.size)
        for (widgetId in currentWeatherIds) {
            val rv = RemoteViews(context.packageName, LayoutRes.widgetCurrentWeather)
            val intent = Intent(context, SplashActivity::class.java)
            // Request code 0 and an identical intent give every widget the same PendingIntent.
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            val pendingIntent = android.app.PendingIntent.getActivity(context, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(ResourceIds.currentWeatherContainer, pendingIntent)
            rv.setTextViewText(ResourceIds.currentLocationName, locationName)
            rv.setTextViewText(ResourceIds.currentTemperature, weatherSummary.temperatureText)
            rv.setImageViewResource(ResourceIds.currentConditionIcon, iconRes)
            rv.setTextViewText(ResourceIds.currentHigh, weatherSummary.highText)
            rv.setTextViewText(ResourceIds.currentLow, weatherSummary.lowText)
            rv.setTextViewText(ResourceIds.currentWind, weatherSummary.windText)
            rv.setTextViewText(ResourceIds.currentHumidity, weatherSummary.humidityText)
            rv.setTextViewText(ResourceIds.currentPrecipitation, weatherSummary.precipText)
            rv.setTextViewText(ResourceIds.currentPressure, weatherSummary.pressureText)
            rv.setImageViewResource(ResourceIds.currentSummaryIcon, weatherSummary.iconResource)
            val sunTimeText = weatherSummary.sunriseText + " - " + weatherSummary.sunsetText
            val scoreText = context.resources.getString(StringRes.photoScoreFormat, score.toString())
            // The badge background comes from getWindColor(score), so its colour follows the photo
            // score, not the wind text.
            rv.setInt(ResourceIds.photoScore, "setBackgroundColor", windColor)
            rv.setTextViewText(ResourceIds.photoScore, scoreText)
            rv.setTextViewText(ResourceIds.sunTimes, sunTimeText)
            // Hiding the loading view and showing the content view turns a widget still in its
            // placeholder state into the filled layout.
            rv.setViewVisibility(ResourceIds.loadingView, View.GONE)
            rv.setViewVisibility(ResourceIds.contentView, View.VISIBLE)
            appWidgetManager.updateAppWidget(widgetId, rv)
        }
    }

    /**
     * Returns right away and does all chart and summary work in a runnable posted to the main
     * looper, so it can be called from any thread.
     */
    fun updateMinutelyForecastWidgets(myCompleteForecast: CompleteForecast, locationName: String) {
        Log.e("PremWidHlp1", "updateMinutelyForecastWidget:")
        val handler = Handler(Looper.getMainLooper())
        val timeZone = TimeZone.getTimeZone(myCompleteForecast.timezone)
        var startTime: Long = 0
        val forecastMinutes = myCompleteForecast.forecastNextHourMinutes ?: emptyList()
        // The chart's time origin is the first minute's start time, or the current time when there
        // are no minutes. Either way it ends up positive, which is what the x-axis formatter
        // checks for.
        startTime = if (forecastMinutes.isNotEmpty()) {
            TimeUtils.toEpochMillis(forecastMinutes[0].startTime!!, myCompleteForecast.timezone)
        } else {
            Calendar.getInstance().timeInMillis
        }
        val startTimeFinal = startTime
        handler.post {
            // Initialises MPAndroidChart's Utils with this context before any chart object is
            // built here.
            Utils.init(context)
            val mChart = LineChart(context)
            val width = displayWidth
            val height = width / 2
            // The chart is never attached to a window, so it gets its bounds by hand. For example,
            // a 1080 px display gives a 1080×540 chart.
            mChart.layout(0, 0, width, height)
            mChart.setBackgroundColor(Color.WHITE)
            mChart.description.isEnabled = false
            mChart.setDragEnabled(false)
            mChart.setScaleEnabled(false)
            mChart.setPinchZoom(false)
            mChart.setGridBackgroundColor(ContextCompat.getColor(context, ColorRes.chartGridBackground))
            mChart.setDrawGridBackground(false)
            val leftAxis = mChart.axisLeft
            leftAxis.setTextColor(ContextCompat.getColor(context, ColorRes.chartAxisText))
            leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            leftAxis.setDrawGridLines(false)
            leftAxis.axisLineColor = Color.WHITE
            leftAxis.setDrawLabels(true)
            leftAxis.setLabelCount(4, true)
            // The y-axis starts at 0 and gets exactly 4 labels. Its maximum is set later from the
            // data, inside the second posted runnable.
            leftAxis.axisMinimum = 0f
            leftAxis.textSize = 9f
            leftAxis.setTextColor(ContextCompat.getColor(context, ColorRes.chartAxisText))
            // Plotted values are thousandths, so each label divides by 1000. For example, 75
            // becomes "0.075" before formatting, and 0 is shown as "0.0".
            leftAxis.valueFormatter = IAxisValueFormatter { value, _ ->
                if (value / 1000 == 0f) {
                    "0.0"
                } else {
                    WeatherUtilities.formatPrecipitation(context, String.format(Locale.US, "%.3f", value / 1000).toDouble())
                }
            }
            mChart.axisRight.isEnabled = false
            val xAxis = mChart.xAxis
            xAxis.position = XAxis.XAxisPosition.TOP
            xAxis.textSize = 9f
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(true)
            xAxis.setTextColor(ContextCompat.getColor(context, ColorRes.chartAxisText))
            xAxis.setCenterAxisLabels(false)
            // Forcing 7 labels over the fixed range 0..60 puts one label every 10 minutes.
            xAxis.setLabelCount(7, true)
            xAxis.setDrawLabels(true)
            xAxis.axisMaximum = 60f
            xAxis.axisMinimum = 0f
            // Each label is the start time plus the x value in minutes, shown in the forecast's
            // time zone. For example, x = 20 with a 14:05 start reads 14:25.
            xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
                val cal = Calendar.getInstance()
                cal.timeZone = timeZone
                if (startTimeFinal > 0) cal.timeInMillis = startTimeFinal
                cal.add(Calendar.MINUTE, value.toInt())
                WeatherUtilities.formatTimePattern(context, cal, timeZone)
            }
            mChart.legend.isEnabled = false

            // The reference lets the delayed capture store the bitmap where the final push can
            // read it. The immediate push further down still sees null here.
            val bitmapRef = Ref.ObjectRef<Bitmap?>()
            var description = getResourceString(StringRes.minutelyTitle)
            val summary: String
            val yVals = ArrayList<Entry>()
            var counter = 0
            var y1Max: Long = 0
            val minutes = myCompleteForecast.forecastNextHourMinutes
            Log.e("PremWidHlp1", "minutely:forecast" + minutes.size)

            // Minutes with a null intensity are skipped and do not advance the counter. Each
            // entry's x is therefore its position among plotted points, not its minute index.
            if (minutes.isNotEmpty()) {
                for (minuteData in minutes) {
                    if (minuteData.precipitationIntensity != null) {
                        // Scales to thousandths and rounds. For example, 0.0234 becomes 23, and
                        // y1Max tracks the largest scaled value.
                        val value = (minuteData.precipitationIntensity!! * 1000).roundToLong()
                        if (value > y1Max) {
                            y1Max = value
                        }
                        yVals.add(Entry(counter.toFloat(), value.toFloat()))
                        counter++
                    }
                }
                // Headroom of 1.5× the peak, with a floor of 100. For example, a peak of 50 gives
                // 75, which is raised to 100, while a peak of 200 gives 300.
                var maxValue = y1Max * 3 / 2.0
                if (!(100 < maxValue)) {
                    maxValue = 100.0
                }

                val set1 = LineDataSet(yVals, "DataSet 1")
                set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                set1.lineWidth = 0f
                set1.setDrawCircles(false)
                set1.setDrawFilled(true)
                set1.color = ContextCompat.getColor(context, ColorRes.chartLine)
                // The gradient fill drawable is used on SDK 18 and above, and a flat fill colour
                // below that.
                if (Utils.getSDKInt() >= 18) {
                    set1.fillDrawable = ContextCompat.getDrawable(context, DrawableRes.chartFillGradient)
                } else {
                    set1.fillColor = ContextCompat.getColor(context, ColorRes.chartFill)
                }
                set1.setDrawHorizontalHighlightIndicator(false)
                set1.fillAlpha = 255
                var seriesCount = 0
                for (entry in yVals) {
                    if (entry.x >= 0 && entry.y > 0) seriesCount += 1
                }
                // Fewer than three positive points gets a 1.5 px stroke. Otherwise the line width
                // is 0 and only the fill is drawn.
                if (seriesCount < 3) {
                    set1.lineWidth = 1.5f
                } else {
                    set1.lineWidth = 0f
                }
                // Filling down to -10, below the axis minimum of 0, makes the filled area reach
                // the chart's bottom edge.
                set1.fillFormatter = IFillFormatter { _, _ -> -10f }
                set1.isHighlightEnabled = true

                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(set1)
                val data = LineData(dataSets)
                data.setDrawValues(false)

                // A stored precipitation unit that differs from the one recognised option is shown
                // as the fallback unit in the title.
                val units = PreferenceManager.getDefaultSharedPreferences(context).getString(getResourceString(StringRes.prefPrecipUnitsKey), getResourceString(StringRes.prefPrecipUnitsDefault))
                val units1 = if (units != getResourceString(StringRes.precipUnitsOption)) getResourceString(StringRes.precipUnitsFallback) else units
                description = locationName + "\r\n" + getResourceString(StringRes.precipitationLabel) + " " + units1

                // Peak among the first five plotted points (x from 0 to 4), compared against zero.
                var maxNext4Hour = 0f
                for (entry in yVals) {
                    if (entry.x > -1 && entry.x < 5 && entry.y > maxNext4Hour) {
                        maxNext4Hour = entry.y
                    }
                }
                // Converts back from thousandths with three decimals. For example, 23 becomes
                // 0.023, which then selects the rain description.
                val summaryPrecip = java.lang.Double.valueOf(String.format(Locale.US, "%.3f", maxNext4Hour / 1000))
                val summaryRain = WeatherUtilities.getRainDescription(context, summaryPrecip)
                // With fewer than five minutes in the list, the last minute stands in for the
                // fifth. The "now" wording is used only when precipitation is found in the first
                // five plotted points and the fifth minute is still in the future.
                summary = if (summaryRain != getResourceString(StringRes.noPrecipitation) && TimeUtils.toEpochMillis(minutes[minOf(4, minutes.size - 1)].startTime!!, myCompleteForecast.timezone) > System.currentTimeMillis()) {
                    String.format(Locale.getDefault(), getResourceString(StringRes.precipitationNowFormat), summaryRain)
                } else {
                    // Reached when the first five points show no precipitation, or when the fifth
                    // minute has already passed. It looks for the highest value after x = 4.
                    var maxNext4HourRest = 0f
                    var maxNext4HourRestIdx = 0f
                    for (entry in yVals) {
                        if (entry.x > 4 && entry.y > maxNext4HourRest) {
                            maxNext4HourRest = entry.y
                            maxNext4HourRestIdx = entry.x
                        }
                    }
                    val summaryPrecipNext4Hour = java.lang.Double.valueOf(String.format(Locale.US, "%.3f", maxNext4HourRest / 1000))
                    val summarySnowNext4Hour = WeatherUtilities.getRainDescription(context, summaryPrecipNext4Hour)
                    // first minute after the next four whose description matches the peak
                    for (entry in yVals) {
                        val summaryPrecipTmp = java.lang.Double.valueOf(String.format(Locale.US, "%.3f", entry.y / 1000))
                        if (entry.x > 4 && WeatherUtilities.getRainDescription(context, summaryPrecipTmp) == summarySnowNext4Hour) {
                            maxNext4HourRestIdx = entry.x
                            break
                        }
                    }
                    // Same value as the previous conversion. A no-precipitation description here
                    // leads to the no-precipitation-expected text.
                    val summaryPrecipNext4HourRest = java.lang.Double.valueOf(String.format(Locale.US, "%.3f", maxNext4HourRest / 1000))
                    val summaryRainRest = WeatherUtilities.getRainDescription(context, summaryPrecipNext4HourRest)
                    if (summaryRainRest != getResourceString(StringRes.noPrecipitation)) {
                        // The plotted x is used as an index into the full minute list to get that
                        // minute's start time.
                        val startTimeNext4HourRest = minutes[maxNext4HourRestIdx.toInt()].startTime!!
                        val nextNext4HourRawTime = TimeUtils.toEpochMillis(startTimeNext4HourRest, myCompleteForecast.timezone)
                        val current = System.currentTimeMillis()
                        // Whole minutes from now until that minute, truncated toward zero. For
                        // example, 7.5 minutes ahead gives 7, and a start already past gives zero
                        // or a negative count.
                        var nextNext4HourTime = ((nextNext4HourRawTime - current) / 60000).toInt()
                        val next4HourTimeText = nextNext4HourTime.toString()
                        String.format(Locale.getDefault(), getResourceString(StringRes.precipitationInMinutesFormat), summaryRainRest, next4HourTimeText)
                    } else {
                        getResourceString(StringRes.noPrecipitationExpected)
                    }
                }

                // Runs after the current runnable finishes. It sets the axis maximum, attaches the
                // data and invalidates the chart before anything is captured.
                val handler1 = Handler(Looper.getMainLooper())
                maxValue.toFloat().let { maxVal ->
                    handler1.post {
                        mChart.axisLeft.axisMaximum = maxVal
                        mChart.measure(width, height)
                        mChart.data = data
                        val lineData = mChart.data
                        lineData.notifyDataChanged()
                        mChart.notifyDataSetChanged()
                        mChart.invalidate()
                        val handler2 = Handler(Looper.getMainLooper())
                        // The capture is queued 300 ms after the invalidate. createBitmap copies
                        // the drawing cache, so the bitmap stays valid after the cache is switched
                        // off, and the widgets are pushed a second time with the chart.
                        handler2.postDelayed({
                            mChart.isDrawingCacheEnabled = true
                            bitmapRef.element = Bitmap.createBitmap(mChart.drawingCache)
                            mChart.isDrawingCacheEnabled = false
                            pushMinutelyWidgets(description, summary, bitmapRef.element)
                        }, 300)
                    }
                }

            } else {
                // With no minutes there is no chart, so the widgets get the default title, the
                // no-data text and a null bitmap.
                summary = getResourceString(StringRes.minutelyNoData)
            }

            // Runs synchronously on both branches, before any delayed capture. Widgets therefore
            // first show the texts with no chart bitmap.
            pushMinutelyWidgets(description, summary, bitmapRef.element)
        }
    }

    /**
     * Sends the same title, summary and chart to every minutely widget and switches each one from
     * its loading view to its content view.
     */
    private fun pushMinutelyWidgets(description: String, summary: String, chart: Bitmap?) {
        val minutelyIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetMinutelyForecast::class.java))
        Log.e("PremWidHlp1", "updateMinutelyForecastWidget:$minutelyIds")
        for (widgetId in minutelyIds) {
            val rv = RemoteViews(context.packageName, LayoutRes.widgetMinutelyForecast)
            rv.setTextViewText(ResourceIds.minutelyTitle, description)
            rv.setTextViewText(ResourceIds.minutelySummary, summary)
            rv.setImageViewBitmap(ResourceIds.minutelyChart, chart)
            rv.setViewVisibility(ResourceIds.loadingView, View.GONE)
            rv.setViewVisibility(ResourceIds.minutelyContent, View.VISIBLE)
            appWidgetManager.updateAppWidget(widgetId, rv)
        }
    }

    /**
     * Scores sunrise and sunset from the first day and the hourly list, then writes the two scores
     * and one time string to every sun-quality widget.
     */
    fun updateSunQualityWidgets(myCompleteForecast: CompleteForecast, locationName: String) {
        Log.e("PremWidHlp1", "updateSunQualityWidget:$myCompleteForecast")
        val forecastDays = myCompleteForecast.forecastDailyDays
        val forecastHourlyHours = myCompleteForecast.forecastHourlyHours

        // -100 marks a score that was never computed. Any score of 0 or more is displayed, and
        // anything else shows as "N/A".
        var sunriseTimeScore = -100
        var sunsetTimeScore = -100
        var sunTime: CharSequence = ""

        // Both the daily and hourly lists must be non-empty. Otherwise both scores stay at -100
        // and the time text stays empty.
        if (forecastDays != null && forecastDays.isNotEmpty() && forecastHourlyHours != null && forecastHourlyHours.isNotEmpty()) {
            val days = forecastDays[0]
            val timezone = myCompleteForecast.timezone
            val calendar = Calendar.getInstance()
            calendar.timeZone = TimeZone.getTimeZone(timezone)
            if (days.sunrise != null) {
                calendar.timeInMillis = TimeUtils.toEpochMillis(days.sunrise!!, timezone)
                TimeUtils.formatDateLong(days.sunrise!!, myCompleteForecast.timezone)
                sunTime = WeatherUtilities.formatCalendarWithPattern(calendar, TimeZone.getTimeZone(timezone))
                // The same Calendar is passed for both scores. The sunrise score must be computed
                // before the calendar is moved to sunset, or both scores would describe sunset.
                sunriseTimeScore = HourlyScoreCalculator.calculateScore(myCompleteForecast.forecastHourlyHours, calendar)
            }
            if (days.sunset != null) {
                calendar.timeInMillis = TimeUtils.toEpochMillis(days.sunset!!, timezone)
                TimeUtils.formatDateLong(days.sunset!!, myCompleteForecast.timezone)
                // The sunset time is displayed only when there was no sunrise time to show.
                if (sunTime.isEmpty()) {
                    sunTime = WeatherUtilities.formatCalendarWithPattern(calendar, TimeZone.getTimeZone(timezone))
                }
                sunsetTimeScore = HourlyScoreCalculator.calculateScore(myCompleteForecast.forecastHourlyHours, calendar)
            }
        }

        val sunQualityIds = appWidgetManager.getAppWidgetIds(ComponentName(context, SunQualityWidget::class.java))
        Log.e("PremWidHlp1", "updateSunQualityWidget:" + sunQualityIds.size)
        for (widgetId in sunQualityIds) {
            val rv = RemoteViews(context.packageName, LayoutRes.widgetSunQuality)
            val intent = Intent(context, MainActivity::class.java)
            val pendingIntent = android.app.PendingIntent.getActivity(context, 0, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE)
            rv.setOnClickPendingIntent(ResourceIds.sunQualityContainer, pendingIntent)
            rv.setTextViewText(ResourceIds.sunQualityLocation, locationName)
            rv.setTextViewText(ResourceIds.sunQualityTime, sunTime)

            // A score of 0 passes this check and is shown as "0%".
            if (sunriseTimeScore > -1) {
                rv.setTextViewText(ResourceIds.sunriseScore, sunriseTimeScore.toString() + "%")
            } else {
                rv.setTextViewText(ResourceIds.sunriseScore, "N/A")
            }
            if (sunsetTimeScore > -1) {
                rv.setTextViewText(ResourceIds.sunsetScore, sunsetTimeScore.toString() + "%")
            } else {
                rv.setTextViewText(ResourceIds.sunsetScore, "N/A")
            }

            rv.setViewVisibility(ResourceIds.loadingView, View.GONE)
            rv.setViewVisibility(ResourceIds.contentView, View.VISIBLE)
            // These two labels are fixed English strings rather than string resources.
            rv.setTextViewText(ResourceIds.sunriseScoreLabel, "Sunrise Quality:")
            rv.setTextViewText(ResourceIds.sunsetScoreLabel, "Sunset Quality:")
            appWidgetManager.updateAppWidget(widgetId, rv)
        }
    }

    companion object
}

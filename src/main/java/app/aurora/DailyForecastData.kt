/*
 * Turns one day of a combined forecast into up to 24 hourly display rows, and builds
 * photography-tip click listeners keyed by weather condition. All the work happens in the init
 * block, in this order: find the first hour to show, choose the sunrise, sunset and noon times,
 * format each hour into a HourlyForecast, read photographer types from the database, then create
 * one TipCycleListener per distinct condition code. TipCycleListener is an inner class and reads
 * the outer context, view and tipTypes, so it can only be built after tipTypes is set. Its onClick
 * shows the first tip with a circular reveal, and a next button cycles through the tips using the
 * TextView tag as the index.
 */
package app.aurora

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.database.Cursor
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import app.data.CompleteForecast
import app.data.HourlyForecast
import app.database.WeatherDatabase
import com.pa.appleweatherkit.model.Hours
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.R
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.hypot

/**
 * day indexes forecastDailyDays, and 0 means today. When view is null, the tip listeners return at
 * once from onClick.
 */
class DailyForecastData(
    private val context: Context,
    myCompleteForecast: CompleteForecast,
    private val view: View?,
    day: Int,
) {

    companion object

    /**
     * Holds one row per hour that has a forecastStart, in hourly order. It stays empty when the
     * init guard fails.
     */
    val items = ArrayList<HourlyForecast>()

    private var hours = listOf<Hours>()
    /**
     * Filled in the same step as items, so each entry lines up with the row at the same index. A
     * missing code is stored as an empty string.
     */
    val conditionCodes = ArrayList<String>()
    private val helper: WeatherTextHelper = WeatherTextHelper(context)

    /**
     * Holds one listener per distinct condition code. It stays empty when the init guard fails.
     */
    val tipListeners = HashMap<String, TipCycleListener>()
    /**
     * Stays null unless init gets past the guard and the database read.
     */
    var tipTypes : Array<String>? = null
        private set


    val count get() = items.size

    init {
        val timezoneId = myCompleteForecast.timezone
        val tz = TimeZone.getTimeZone(timezoneId)

        // Because of short-circuiting, forecastDailyDays is only unwrapped when hourly data
        // exists, and it throws if it is null at that point.
        if (myCompleteForecast.forecastHourlyHours?.isNotEmpty() == true && day < myCompleteForecast.forecastDailyDays!!.size) {

            hours = myCompleteForecast.forecastHourlyHours as List<Hours>
            val now: Calendar = Calendar.getInstance(tz)
            val currentEpochMs = now.timeInMillis

            val forecastStart = TimeUtils.toEpochMillis(myCompleteForecast.forecastDailyDays!![day].forecastStart!!, timezoneId)
            Log.e("HFDataHelperKt1", "forecastThresholdTime:" + forecastStart)
            // find the first hour that belongs to the requested day (today: from 15 minutes ago on)
            var startIndex = 0
            // After the search loop, instanceStart holds the start of the last hour examined,
            // which is the first hour shown if the loop broke. The sun-time search for today
            // compares against it.
            var instanceStart = currentEpochMs
            for (i in hours) {
                if(i!=null && i.forecastStart==null)
                    continue
                instanceStart = TimeUtils.toEpochMillis(i.forecastStart!!, timezoneId)
                Log.e("HFDataHelperKt1", "forecastStartTime:" + instanceStart)
                // For today the cut-off is now minus 900,000 ms. At 10:14 an hour starting at
                // 10:00 passes the test, but at 10:16 it fails. If no hour passes, startIndex ends
                // at hours.size and no rows are built.
                if ((day == 0 && instanceStart >= now.timeInMillis - 1000 * 60 * 15) ||
                    (day > 0 && instanceStart >= forecastStart))
                    break
                startIndex++
            }

            // endIndex can exceed hours.size, so the while loop below checks both bounds.
            val endIndex = startIndex + 24

            // These stay 0 when no day supplies values, and the 0L checks further down then skip
            // the event-time text.
            var sunrise = 0L
            var sunset = 0L
            var noon = 0L

            // For today, the days are searched in order for the first one whose sunrise or sunset
            // is not before the first shown hour. The search stops at the first day that lacks
            // sunrise or sunset, keeping whatever earlier values were set.
            if (day == 0 && myCompleteForecast.forecastDailyDays!!.isNotEmpty() == true) {
                val now: Calendar = Calendar.getInstance(tz)
                for (i in 0 until myCompleteForecast.forecastDailyDays!!.size) {
                    Log.e("HFDataHelperKt1", "forecastDailyDays:" + i)
                    val dw = myCompleteForecast.forecastDailyDays!![i]
                    Log.e("HFDataHelperKt1", "forecastDailyDays:" + dw)
                    if(dw.sunrise!=null && dw.sunset!=null) {

                        sunrise = TimeUtils.toEpochMillis(dw.sunrise!!, timezoneId)
                        sunset = TimeUtils.toEpochMillis(dw.sunset!!, timezoneId)
                        noon = TimeUtils.toEpochMillis(dw.solarNoon!!, timezoneId)
                        // skip days whose sunrise and sunset both lie before the hour
                        if (instanceStart <= sunrise || instanceStart <= sunset) {
                            // Only sunrise moves to the next day; sunset and noon stay from day i.
                            // Example: first hour 14:00, sunrise 06:00, sunset 19:00. Day 0
                            // matches, and since now is past 06:00, sunrise becomes tomorrow's.
                            if (now.timeInMillis > sunrise && (i + 1) < myCompleteForecast.forecastDailyDays?.size!!)
                                sunrise =
                                    TimeUtils.toEpochMillis( myCompleteForecast.forecastDailyDays!![i + 1].sunrise!!, timezoneId)
                            break
                        }
                    } else{
                        break
                    }
                }
            } else {
                // For later days the requested day's values are used directly, and each !! throws
                // if that value is missing.
                sunrise =
                    TimeUtils.toEpochMillis(myCompleteForecast.forecastDailyDays!![day].sunrise!!, timezoneId)
                sunset =
                    TimeUtils.toEpochMillis(myCompleteForecast.forecastDailyDays?.get(day)?.sunset!!, timezoneId)
                noon =
                    TimeUtils.toEpochMillis(myCompleteForecast.forecastDailyDays?.get(day)?.solarNoon!!, timezoneId)
            }


            var index = startIndex
            // Hours with no forecastStart produce no row but still use up a slot in the 24-hour
            // window.
            while (index < hours.size && index < (endIndex)) {
                val instance = hours[index]
                if(instance.forecastStart!=null) {
                    val instanceStart = TimeUtils.toEpochMillis(
                        instance.forecastStart!!,
                        timezoneId
                    )
                    // Result 2 gets the sunrise label and 3 the sunset label; any other value
                    // leaves the label empty.
                    val hourlyTimeType =
                        helper.getHourlyTimeType(sunrise, sunset, instanceStart)
                    var hte: String = ""
                    if (hourlyTimeType == 2) {
                        hte = context.getString(R.string.sunrise) + " ->"
                    } else if (hourlyTimeType == 3) {
                        hte = context.getString(R.string.sunset) + "  ->"
                    }

                    var hourlyTimeEvent: String = ""
                    // The event text is the formatted event time followed by the label. It is only
                    // built when the matching sun time is nonzero.
                    if (hourlyTimeType == 2 && sunrise != 0L) {
                        val srDate = java.util.Calendar.getInstance()
                        srDate.timeZone = tz
                        srDate.timeInMillis = sunrise
                        hourlyTimeEvent =
                            WeatherUtilities.formatTimePattern(
                                context,
                                srDate,
                                tz
                            ) + "  " + hte
                    } else if (hourlyTimeType == 3 && sunset != 0L) {
                        val sDate = java.util.Calendar.getInstance()
                        sDate.timeZone = tz
                        sDate.timeInMillis = sunset
                        hourlyTimeEvent =
                            WeatherUtilities.formatTimePattern(context, sDate, tz) + "  " + hte
                    }

                    // This reuses the same Calendar object as now. now is not read again after
                    // this point in the loop.
                    val instanceDateTime = now
                    instanceDateTime.timeInMillis = instanceStart

                    val displayTime = if (index == 0) {
                        WeatherUtilities.formatTimeForDisplay(context, instanceDateTime, tz)
                    } else {
                        WeatherUtilities.formatTimeForDisplay(context, instanceDateTime, tz)
                    }

                    // Each text field stays empty when its source value is null, so the row shows
                    // a blank for it.
                    var temperature = ""
                    if (instance.temperature != null) {
                        // toInt truncates toward zero, so 21.8 becomes "21" and -3.7 becomes "-3".
                        temperature = helper.convertTemperature2(instance.temperature!!).toInt().toString()
                    }

                    var precipMmHr = ""
                    if (instance.precipitationIntensity != null) {
                        precipMmHr =
                            helper.formatPrecipitation(
                                instance.precipitationIntensity!!,
                                true
                            )
                    }

                    var precipPercent = ""
                    if (instance.precipitationChance != null) {
                        precipPercent =
                            helper.formatChance(instance.precipitationChance!!)
                    }

                    var clouds = ""
                    if (instance.cloudCover != null) {
                        clouds = helper.formatPercent(instance.cloudCover!!)
                    }

                    var windSpd = ""
                    if (instance.windSpeed != null) {
                        windSpd = helper.formatWindSpeed(instance.windSpeed!!, false)
                    }

                    var windDir = ""
                    if (instance.windDirection != null) {
                        windDir = helper.getWindDirectionLabel(instance.windDirection!!)
                    }

                    // A missing daylight flag counts as false, and a missing condition code
                    // becomes an empty string for the drawable lookup.
                    val isDaylight: Boolean = instance.daylight ?: false
                    val conditionCode : String = instance.conditionCode ?: ""
                    val drawableCondition = helper.getConditionDrawable(conditionCode)


                    // 99.99 stands in for a missing value
                    val rain = instance.precipitationIntensity ?: 99.99
                    val windMph = instance.windSpeed ?: 99.99
                    val cloudPct = instance.cloudCover ?: 99.99
                    val cloudCeilingMeters = instance.visibility ?: 99.99

                    // Both values are unwrapped on every hour and throw if the forecast has no
                    // coordinates.
                    val latDeg = myCompleteForecast.latitude!!
                    val lonDeg = myCompleteForecast.longitude!!


                    // This gives the same value as instanceStart above.
                    val epochTimeMs :Long = TimeUtils.toEpochMillis(instance.forecastStart!!, timezoneId)

                    // The sample uses the sun times chosen earlier, so for today the sunrise may
                    // belong to the next day.
                    val sample = helper.createWeatherSample(
                        latDeg,
                        lonDeg,
                        timezoneId,
                        epochTimeMs,
                        rain,
                        windMph,
                        cloudPct,
                        cloudCeilingMeters,

                            sunrise,
                        sunset,
                        noon
                    )


                    // The score is computed for the activity type held in
                    // MainActivity.photographerTypeId. scoreColor is derived from that score.
                    val photoScore =
                        helper.scoreActivity(MainActivity.photographerTypeId, sample)
                    val scoreColor = helper.getWindColor(photoScore)
                    val conditionColor = helper.getConditionColor(conditionCode)

                    conditionCodes.add(conditionCode)

                    val item = HourlyForecast(
                        precipPercent,
                        precipMmHr,
                        temperature,
                        clouds,
                        conditionCode,
                        drawableCondition,
                        conditionColor,
                        isDaylight,
                        displayTime!!,
                        photoScore,
                        scoreColor,
                        hte,
                        hourlyTimeEvent,
                        windSpd,
                        windDir
                    )

                    items.add(item)
                }
                index++
            }

            // Only the last row of the user data cursor is read. Both the cursor and the database
            // are closed before the value is used.
            val db = WeatherDatabase(context)
            val cursor: Cursor = db.userDataCursor

            var photographerTypes : String? = null
            if (cursor.moveToLast()) {
                photographerTypes =
                    cursor.getString(cursor.getColumnIndex("photographer_types"))
            }
            cursor.close()
            db.close()

            // A missing or empty value falls back to "0" before it is split.
            if(photographerTypes==null|| photographerTypes.isEmpty())
                photographerTypes = "0"

            tipTypes = WeatherUtilities.splitTags(photographerTypes as String?)

            // Duplicate codes collapse to one listener. Each listener gets the forecast-wide
            // daylight flag, not the per-hour isDaylight.
            val uniqueConditionCodes = HashSet(conditionCodes)
            for (code in uniqueConditionCodes) {
                val value = myCompleteForecast.daylight
                this.tipListeners[code as String] = TipCycleListener(code, value)
            }
        }
    }

    /**
     * Builds its tip list once in the constructor, one entry per tipTypes entry and in the same
     * order. tipTypes!! throws if this is created before init sets it.
     */
    inner class TipCycleListener(code: String?, isDaylight: Boolean) :
        View.OnClickListener {
        private val tips = ArrayList<String>()
        private var textView: TextView? = null

        init {
            // Each tag must parse as an integer, or toInt throws NumberFormatException.
            for (tip in tipTypes!!) {

                val photoTip = WeatherUtilities.getPhotographyTip(
                    context,
                    code ?: "",
                    tip.toInt(),
                    isDaylight
                )

                // The fixed sentence keeps one tip per tag when no tip is found, so indexes stay
                // aligned with tipTypes.
                if (photoTip == null) {
                    this.tips.add("Try backlighting your subject (make sure to protect your off-camera flash from the rain) for an interesting effect, and make sure to bring an umbrella!")
                } else {
                    this.tips.add(photoTip)
                }
            }
        }

        /**
         * Reads the current index from the TextView tag and wraps modulo tips.size, so with 3
         * tips, tag 2 moves to 0. It depends on onClick having set textView and the tag first.
         */
        private fun advanceTip(v: View) {
            val currentIndex = textView!!.tag as Int
            val nextIndex = (currentIndex + 1) % tips.size

            textView!!.setText(tips[nextIndex])
            textView!!.tag = nextIndex
        }

        /**
         * Looks up the description and the next button on every click. The next button is only
         * shown and wired when there is more than one tip.
         */
        override fun onClick(v: View) {
            if(view==null) return
            textView = view.findViewById<TextView>(R.id.description)
            val nextTipButton: ImageButton = view.findViewById<ImageButton>(R.id.next_tip_button)!!

            if (tips.size > 1) {
                nextTipButton.setOnClickListener { v -> advanceTip(v) }
                nextTipButton.visibility = View.VISIBLE
            } else {
                nextTipButton.visibility = View.GONE
            }

            // The reveal starts from the centre and ends at half the diagonal. For a 600×400 view:
            // cx 300, cy 200, radius about 360.6.
            val cx = view.width / 2
            val cy = view.height / 2
            val finalRadius: Float = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            val revealAnimation = ViewAnimationUtils.createCircularReveal(
                view,
                cx,
                cy,
                0f,
                finalRadius
            )
            revealAnimation?.duration = 250
            // When the panel is already visible, a 200 ms collapse runs before the 250 ms reveal.
            // The isRunning check stops a reveal that is already running from being restarted.
            if (view.visibility == View.VISIBLE) {
                // collapse first, then reveal again with the first tip
                val revealAnimationofReverse =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0f)
                revealAnimationofReverse?.duration = 200
                revealAnimationofReverse?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        textView!!.setText(tips[0])
                        textView!!.tag = 0
                        if (!revealAnimation.isRunning) revealAnimation.start()
                    }
                })
                revealAnimationofReverse?.start()
            } else {
                // When the panel is hidden, it is reset to the first tip and made visible before
                // the reveal grows it from radius 0.
                textView!!.setText(tips[0])
                textView!!.tag = 0
                view.visibility = View.VISIBLE
                revealAnimation?.start()
            }
        }
    }
}

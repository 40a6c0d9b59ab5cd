/*
 * Turns the daily entries of one CompleteForecast into DailyForecast rows for display, each
 * pairing formatted text, icons and colors with a score from WeatherTextHelper.scoreActivity.
 * buildWeeklyItems maps every non-null day and then drops the first row it built, while
 * buildTodayItem maps only the first list entry with the same field rules. Both methods read the
 * same constructor-supplied forecast and create their own helper, and no state is kept between
 * calls. Missing text fields show as "N/A", and missing numeric inputs to the scorer fall back to
 * fixed defaults.
 */
package app.aurora

import android.content.Context
import android.util.Log
import app.data.CompleteForecast
import app.data.DailyForecast
import com.pa.weatherapps.helpers.TimeUtils
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.main.MainActivity
import java.util.Calendar
import java.util.TimeZone

/**
 * Maps the daily days of a CompleteForecast into DailyForecast rows, each with a photo score.
 */
class WeeklyForecastMapper(
    private val context: Context,
    private val myCompleteForecast: CompleteForecast
) {

    /**
     * Builds one row per non-null day in list order, and each row is built on its own, so a
     * missing field in one day never changes another row.
     */
    fun buildWeeklyItems(): java.util.ArrayList<DailyForecast> {
        val items = ArrayList<DailyForecast>()
        // This timezone drives every epoch conversion, every formatted time and every Calendar
        // below, so all values in a row share one local clock.
        val tz = myCompleteForecast.timezone
        // One helper serves all days of the loop for formatting, icon lookup and scoring.
        val helper = WeatherTextHelper(context)

        for (day in myCompleteForecast.forecastDailyDays) {
            // Null entries yield no row, so they are also never the row removed after the loop.
            if (day == null) continue

            // Sun times stay nullable here and become 0L only when passed into the sample, while
            // the text fields below still read the raw nullable values.
            val sunInfo = day.sunrise?.let { TimeUtils.toEpochMillis(it, tz) }
            val sunInfo2 = day.sunset?.let { TimeUtils.toEpochMillis(it, tz) }
            val sunInfo3 = day.solarNoon?.let { TimeUtils.toEpochMillis(it, tz) }
            // Each text field takes "N/A" when its value or its parent daytimeForecast is null, so
            // a partial day still gives a complete row.
            val conditionText = day.conditionCode?.let { helper.describeCondition(it) } ?: "N/A"

            val minTemp = day.temperatureMin?.let { helper.formatTemperature(it) } ?: "N/A"
            val maxTemp = day.temperatureMax?.let { helper.formatTemperature(it) } ?: "N/A"
            val sunriseText = day.sunrise?.let { TimeUtils.formatDateLong(it, tz) } ?: "N/A"
            val sunsetText = day.sunset?.let { TimeUtils.formatDateLong(it, tz) } ?: "N/A"
            val cloudCoverText = day.daytimeForecast?.let { f -> f.cloudCover?.let { helper.formatPercent(it) } } ?: "N/A"
            val dateText = day.forecastStart?.let { TimeUtils.formatDateString(it, tz) } ?: "N/A"
            val windSpeedText = day.daytimeForecast?.let { f -> f.windSpeed?.let { helper.formatWindSpeed(it, true) } } ?: "N/A"
            val windDirectionText = day.daytimeForecast?.let { f -> f.windDirection?.let { helper.getWindDirectionLabel(it) } } ?: "N/A"
            val precipText = day.daytimeForecast?.let { f -> f.precipitationChance?.let { helper.formatChance(it) } } ?: "N/A"

            // When the condition code is missing, the literal "N/A" is passed to the icon and
            // color lookups, so the helper's mapping for that string picks the fallback look.
            val icon = day.conditionCode?.let { helper.getConditionDrawable(it) } ?: helper.getConditionDrawable("N/A")
            val cloudColor = day.conditionCode?.let { helper.getConditionColor(it) } ?: helper.getConditionColor("N/A")
            // Visibility comes from the whole forecast, not from the day, so every row shows the
            // same value.
            val cloudVis =  myCompleteForecast.visibility.let { helper.formatVisibility(it, true) }
            // The row's temperatureIcon field is filled with the helper's wind unit label.
            val windUnit = helper.getWindUnitLabel()

            // Each day is scored at the current local hour and minute
            val now = Calendar.getInstance()
            // TimeZone.getTimeZone returns GMT for an unknown ID, in which case hour and minute
            // are read in GMT.
            now.timeZone = TimeZone.getTimeZone(tz)
            val nowHour = now.get(Calendar.HOUR_OF_DAY)
            val nowMin = now.get(Calendar.MINUTE)

            // The day's start instant fixes the date; the two set calls below then replace its
            // hour and minute with the current ones.
            val dayStart = if (day.forecastStart != null) {
                val dayCal = Calendar.getInstance()
                dayCal.timeZone = TimeZone.getTimeZone(tz)
                dayCal.timeInMillis = TimeUtils.toEpochMillis(day.forecastStart!!, tz)
                dayCal
            } else {
                val dayCal = Calendar.getInstance()
                dayCal.timeZone = TimeZone.getTimeZone(tz)
                // Without forecastStart the anchor is epoch 0, so the date becomes 1 January 1970,
                // or 31 December 1969 in zones behind GMT.
                dayCal.timeInMillis = 0L
                dayCal
            }

            // Example: a forecastStart of 00:00 local and a current time of 14:37 give an asOf of
            // that day at 14:37, with seconds and milliseconds kept from the start instant.
            dayStart.set(Calendar.HOUR_OF_DAY, nowHour)
            dayStart.set(Calendar.MINUTE, nowMin)

            // Missing precipitation, wind or cloud values reach the scorer as 99.99, unlike the
            // text fields, which show "N/A".
            val precipMillis = day.daytimeForecast?.precipitationAmount ?: 99.99
            val windSpeedKmh = day.daytimeForecast?.windSpeed ?: 99.99
            val cloudCoverPerc = day.daytimeForecast?.cloudCover ?: 99.99
            val visibilityKm = myCompleteForecast.visibility

            // Logs a fixed message at error level once per scored day.
            Log.e("WeeklyFDH1", "getFotoScoreModel1")
            // The sample bundles location, the chosen instant and the day's conditions; sun times
            // that were missing above arrive as 0L.
            val sample = helper.createWeatherSample(
                latitude = myCompleteForecast.latitude,
                longitude = myCompleteForecast.longitude,
                timezone = tz,
                asOf = dayStart.timeInMillis,
                precipitationIntensity = precipMillis,
                windSpeedKph = windSpeedKmh,
                cloudCover = cloudCoverPerc,
                visibilityMeters = visibilityKm,
                sunrise = sunInfo ?: 0L,
                sunset = sunInfo2 ?: 0L,
                solarNoon = sunInfo3 ?: 0L
            )

            // The score depends on MainActivity.photographerTypeId as read at this moment, so
            // changing it mid-loop affects only the rows built after the change.
            val sampleScored = helper.scoreActivity(MainActivity.photographerTypeId, sample)
            // The score's display color is looked up through the helper's getWindColor with the
            // score as input.
            val scoreColor = helper.getWindColor(sampleScored)
            items.add(
                DailyForecast(
                    visibility = cloudVis,
                    description = conditionText,
                    temperatureMin = minTemp,
                    temperatureMax = maxTemp,
                    sunRiseTime = sunriseText,
                    sunSetTime = sunsetText,
                    cloudValueText = cloudCoverText,
                    time = dateText,
                    windSpeed = windSpeedText,
                    windDirection = windDirectionText,
                    precipitationChance = precipText,
                    weatherIcon = icon,
                    weatherIconColor = cloudColor,
                    fotoscore = sampleScored,
                    fotoscoreColor = scoreColor,
                    temperatureIcon = windUnit
                )
            )
        }
        // The first day is left out of the weekly list
        if (items.isNotEmpty()) items.removeAt(0)
        // Example: five days with the second one null give rows for days one, three, four and
        // five, and removing index 0 leaves three rows; an empty or all-null list returns an empty
        // list.
        return items
    }

    /**
     * Helper mirroring the weekly mapping for the first day.
     */
    fun buildTodayItem(): DailyForecast? {
        // Repeats one pass of the weekly loop for the first list entry, building the text fields
        // inline in the constructor call.
        val tz = myCompleteForecast.timezone
        val helper = WeatherTextHelper(context)
        // Returns null both for an empty list and for a null first entry, where the weekly loop
        // would skip that entry instead.
        val day = myCompleteForecast.forecastDailyDays.firstOrNull() ?: return null
        val sunInfo = day.sunrise?.let { TimeUtils.toEpochMillis(it, tz) }
        val sunInfo2 = day.sunset?.let { TimeUtils.toEpochMillis(it, tz) }
        val sunInfo3 = day.solarNoon?.let { TimeUtils.toEpochMillis(it, tz) }

        // The day is scored at the current local hour and minute
        val now = Calendar.getInstance()
        // As in the weekly loop, the current hour and minute are read in the forecast's timezone.
        now.timeZone = TimeZone.getTimeZone(tz)
        val nowHour = now.get(Calendar.HOUR_OF_DAY)
        val nowMin = now.get(Calendar.MINUTE)

        val dayStart = Calendar.getInstance()
        dayStart.timeZone = TimeZone.getTimeZone(tz)
        // Same anchor rule as the weekly loop: the start instant, or epoch 0 when it is absent,
        // with hour and minute replaced next.
        dayStart.timeInMillis = day.forecastStart?.let { TimeUtils.toEpochMillis(it, tz) } ?: 0L
        dayStart.set(Calendar.HOUR_OF_DAY, nowHour)
        dayStart.set(Calendar.MINUTE, nowMin)

        Log.e("WeeklyFDH1", "getFotoScoreModel1")
        // Same scorer inputs and fallbacks as the weekly loop: 99.99 for missing daytime values
        // and 0L for missing sun times.
        val sample = helper.createWeatherSample(
            latitude = myCompleteForecast.latitude,
            longitude = myCompleteForecast.longitude,
            timezone = tz,
            asOf = dayStart.timeInMillis,
            precipitationIntensity = day.daytimeForecast?.precipitationAmount ?: 99.99,
            windSpeedKph = day.daytimeForecast?.windSpeed ?: 99.99,
            cloudCover = day.daytimeForecast?.cloudCover ?: 99.99,
            visibilityMeters = myCompleteForecast.visibility,
            sunrise = sunInfo ?: 0L,
            sunset = sunInfo2 ?: 0L,
            solarNoon = sunInfo3 ?: 0L
        )

        // Uses the same photographer type and color lookup as the weekly rows, so today's score
        // matches what the weekly loop would compute for this day.
        val sampleScored = helper.scoreActivity(MainActivity.photographerTypeId, sample)
        val scoreColor = helper.getWindColor(sampleScored)

        // Every field repeats the weekly expressions, so a change to one mapping must be made in
        // both methods to keep today and the week consistent.
        return DailyForecast(
            visibility = myCompleteForecast.visibility.let { helper.formatVisibility(it, true) },
            description = day.conditionCode?.let { helper.describeCondition(it) } ?: "N/A",
            temperatureMin = day.temperatureMin?.let { helper.formatTemperature(it) } ?: "N/A",
            temperatureMax = day.temperatureMax?.let { helper.formatTemperature(it) } ?: "N/A",
            sunRiseTime = day.sunrise?.let { TimeUtils.formatDateLong(it, tz) } ?: "N/A",
            sunSetTime = day.sunset?.let { TimeUtils.formatDateLong(it, tz) } ?: "N/A",
            cloudValueText = day.daytimeForecast?.let { f -> f.cloudCover?.let { helper.formatPercent(it) } } ?: "N/A",
            time = day.forecastStart?.let { TimeUtils.formatDateString(it, tz) } ?: "N/A",
            windSpeed = day.daytimeForecast?.let { f -> f.windSpeed?.let { helper.formatWindSpeed(it, true) } } ?: "N/A",
            windDirection = day.daytimeForecast?.let { f -> f.windDirection?.let { helper.getWindDirectionLabel(it) } } ?: "N/A",
            precipitationChance = day.daytimeForecast?.let { f -> f.precipitationChance?.let { helper.formatChance(it) } } ?: "N/A",
            weatherIcon = day.conditionCode?.let { helper.getConditionDrawable(it) } ?: helper.getConditionDrawable("N/A"),
            weatherIconColor = day.conditionCode?.let { helper.getConditionColor(it) } ?: helper.getConditionColor("N/A"),
            fotoscoreColor = scoreColor,
            fotoscore = sampleScored,
            temperatureIcon = helper.getWindUnitLabel()
        )
    }

    /**
     * Declared without members.
     */
    companion object

}

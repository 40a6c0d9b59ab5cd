/*
 * Shows one day's sun-phase times for the device's current location and highlights the phase the
 * present moment falls in. onViewCreated inflates and binds the rows, then builds a SunTimesHelper
 * from MainActivity's stored coordinates and the time zone looked up for them. Later updates
 * arrive only as fragment results: a result may rebuild the helper after a location change, then
 * sets the chosen date on it and rewrites the rows, title and day/night bar. Highlighting runs
 * last, and only when the chosen date is today in the location's zone; otherwise every highlight
 * is cleared.
 */
package app.sunmoon

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.astro.TimeZoneLookup
import app.aurora.SunTimesHelper
import app.res.LayoutRes
import app.res.ResourceIds
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.view.SunsetTimesView
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SunTimesFragment : Fragment() {

    /**
     * Set only by the fragment result listener and null until the first result arrives;
     * isSelectedDateToday assumes it has been set.
     */
    private var selectedDate: Date? = null
    private var dawnView: SunsetTimesView? = null
    private var sunriseView: SunsetTimesView? = null
    private var goldenMorningView: SunsetTimesView? = null
    private var solarNoonView: SunsetTimesView? = null
    private var goldenEveningView: SunsetTimesView? = null
    private var sunsetView: SunsetTimesView? = null
    private var duskView: SunsetTimesView? = null
    private var nightView: SunsetTimesView? = null
    private var midnightView: SunsetTimesView? = null
    private var firstInfoView: TextView? = null
    private var secondInfoView: TextView? = null
    /**
     * Stays null while no location is known, and then updateResultViews returns without touching
     * any view.
     */
    private var loader: SunTimesHelper? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    private var subtitleView: TextView? = null
    private var titleView: TextView? = null
    /**
     * The zone used for date and phase comparisons until initLoader finds a location.
     */
    private var timeZoneId: String = "America/New_York"
    /**
     * Holds the same nine rows as the fields above, in a list so the highlighting can walk them by
     * index.
     */
    private val phaseViews = arrayListOf<SunsetTimesView>()

    private fun initLoader() {
        // Without a stored location, coordinates, zone and loader all keep their previous values.
        val latLng = MainActivity.currentLatLng ?: return
        latitude = latLng.latitude
        longitude = latLng.longitude
        timeZoneId = TimeZoneLookup.getTimeZoneId(latitude, longitude)
        // A new helper gets no date here; the result listener applies the date.
        loader = SunTimesHelper(requireContext(), latitude, longitude, timeZoneId)
    }

    private fun bindViews(rootView: View) {
        subtitleView = rootView.findViewById(ResourceIds.subtitle_text)
        titleView = rootView.findViewById(ResourceIds.title_text)
        firstInfoView = rootView.findViewById(ResourceIds.first_info_text)
        secondInfoView = rootView.findViewById(ResourceIds.second_info_text)

        dawnView = rootView.findViewById(ResourceIds.dawn_view)
        sunriseView = rootView.findViewById(ResourceIds.sunrise_view)
        goldenMorningView = rootView.findViewById(ResourceIds.golden_morning_view)
        solarNoonView = rootView.findViewById(ResourceIds.solar_noon_view)
        goldenEveningView = rootView.findViewById(ResourceIds.golden_evening_view)
        sunsetView = rootView.findViewById(ResourceIds.sunset_view)
        duskView = rootView.findViewById(ResourceIds.dusk_view)
        nightView = rootView.findViewById(ResourceIds.night_view)
        midnightView = rootView.findViewById(ResourceIds.midnight_view)
        // Rows are added in day order, and updateActivePhase relies on that through index and its
        // neighbours. A second bind replaces the rows from the earlier view.
        phaseViews.clear()
        phaseViews.add(dawnView!!)
        phaseViews.add(sunriseView!!)
        phaseViews.add(goldenMorningView!!)
        phaseViews.add(solarNoonView!!)
        phaseViews.add(goldenEveningView!!)
        phaseViews.add(sunsetView!!)
        phaseViews.add(duskView!!)
        phaseViews.add(nightView!!)
        phaseViews.add(midnightView!!)
    }

    /**
     * Compares year, month and day of both instants in the location's zone, so the answer follows
     * the location's local date rather than the device's. It needs selectedDate to be set, and its
     * only caller is reached after the result listener assigns it.
     */
    private fun isSelectedDateToday(): Boolean {
        val calendarToday = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        val calendarSelected = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        calendarSelected.timeInMillis = selectedDate!!.time
        Log.e("SunTimesFragment1", "calendarToday:" + calendarToday.time)
        Log.e("SunTimesFragment1", "calendarSelected:" + calendarSelected.time)
        Log.e("SunTimesFragment1", "year:" + calendarSelected.get(Calendar.YEAR))
        Log.e("SunTimesFragment1", "year:" + calendarToday.get(Calendar.YEAR))
        Log.e("SunTimesFragment1", "month:" + calendarSelected.get(Calendar.MONTH))
        Log.e("SunTimesFragment1", "month:" + calendarToday.get(Calendar.MONTH))
        Log.e("SunTimesFragment1", "day:" + calendarSelected.get(Calendar.DAY_OF_MONTH))
        Log.e("SunTimesFragment1", "day:" + calendarToday.get(Calendar.DAY_OF_MONTH))
        val res = calendarSelected.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                calendarSelected.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                calendarSelected.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)
        Log.e("SunTimesFragment1", "res:$res")

        return res
    }

    /**
     * Turns off only the rows that are on, and runs when the chosen date is not today.
     */
    private fun clearActiveViews() {
        phaseViews.forEach { view ->
            if (view.isActive) {
                view.setActive(false)
            }
        }
    }

    // Highlights the phase that the current time falls into.
    private fun updateActivePhase() {
        Log.e("SunTimesFragment1","showCurrentPhase")
        // The present moment in the location's zone; each row's clock time is laid onto today's
        // date in the same zone, so only hour and minute decide the comparisons.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        // Starts with no highlight, and the loop then lights at most one row, since every case
        // returns after lighting one.
        phaseViews.forEach { view ->
            view.setActive(false)
        }
        phaseViews.forEachIndexed { index, phaseView ->

            val calendarPhase = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timeZoneId)
            }
            val calendarNext = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timeZoneId)
            }
            val calendarPrev = Calendar.getInstance().apply {
                timeZone = TimeZone.getTimeZone(timeZoneId)
            }
            val calendarCurrent = Calendar.getInstance()

            // parsePhaseTime never returns null, so this always replaces calendarCurrent. Any
            // exception from parsing a row's text ends in the catch of updateResultViews.
            parsePhaseTime(phaseView.phaseTime)?.let { parsedDate ->
                calendarCurrent.time = parsedDate
            }

            calendarPhase.set(Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY))
            calendarPhase.set(Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE))

            if (index > 0) {
                val calendarPrevPhase = Calendar.getInstance()
                calendarPrevPhase.time = parsePhaseTime(phaseViews[index - 1].phaseTime)
                calendarPrev.set(Calendar.HOUR_OF_DAY, calendarPrevPhase.get(Calendar.HOUR_OF_DAY))
                calendarPrev.set(Calendar.MINUTE, calendarPrevPhase.get(Calendar.MONTH))
            }
            if (index < phaseViews.size - 1) {
                val calendarNextPhase = Calendar.getInstance()
                calendarNextPhase.time = parsePhaseTime(phaseViews[index + 1].phaseTime)
                calendarNext.set(Calendar.HOUR_OF_DAY, calendarNextPhase.get(Calendar.HOUR_OF_DAY))
                calendarNext.set(Calendar.MINUTE, calendarNextPhase.get(Calendar.MINUTE))
            }

            // The rules are checked row by row and the first match wins, so each case only needs
            // an upper bound on the present time.
            when (index) {
                0 -> {
                    // Before the first row's time, the first row is lit.
                    if (calendar.before(calendarPhase)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                1 -> {
                    // Between the first and second rows' times the first row stays lit; after that
                    // the second row stays lit until 10 minutes before the third row's time.
                    if (calendar.before(calendarPhase)) {
                        phaseViews[index - 1].setActive(true)
                        return
                    } else {
                        calendarNext.add(Calendar.MINUTE, -10)
                        if (calendar.before(calendarNext)) {
                            phaseView.setActive(true)
                            return
                        }
                    }
                }

                2 -> {
                    // Row 2 stays lit until 10 minutes after its own time.
                    calendarPhase.add(Calendar.MINUTE, 10)
                    if (calendar.before(calendarPhase)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                3 -> {
                    // Row 3 stays lit until two hours before row 4's time. For example, with row 4
                    // at 6:30 PM the limit is 4:30 PM, so 3:00 PM lights row 3, while 5:00 PM
                    // falls through to row 4, which stays lit until row 5's time.
                    calendarNext.add(Calendar.HOUR, -2)
                    if (calendar.before(calendarNext)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                4 -> {
                    if (calendar.before(calendarNext)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                5 -> {
                    // Row 5 stays lit until 10 minutes before row 6's time.
                    calendarNext.add(Calendar.MINUTE, -10)
                    if (calendar.before(calendarNext)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                6 -> {
                    // Row 6 stays lit until 10 minutes after its own time.
                    calendarPhase.add(Calendar.MINUTE, 10)
                    if (calendar.before(calendarPhase)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                7 -> {
                    // Row 7 stays lit until its own time.
                    if (calendar.before(calendarPhase)) {
                        phaseView.setActive(true)
                        return
                    }
                }

                8 -> {
                    // Reached only when every earlier test has failed, so the last row stays lit
                    // for the rest of the day.
                    phaseView.setActive(true)
                }
            }
        }
    }


    /**
     * Runs after the rows have received fresh times, so the highlighting reads the current values.
     */
    private fun refreshActivePhase() {
        if (isSelectedDateToday()) {
            updateActivePhase()
        } else {
            clearActiveViews()
        }
    }

    private fun refreshUi() {
        updateResultViews()
    }

    private fun updateResultViews() {
        try {
            // With no loader, this returns and the views keep their earlier contents.
            val sunTimes = loader?.computeSunTimes() ?: return
            Log.d("SunTimesFragment1", "updateUIWithResults:sunTimes$sunTimes")
            // Rows receive the helper's values in the same order as phaseViews. A value equal to
            // this marker string shows "N/A"; any other value gets the " AM" or " PM" suffix, is
            // uppercased, or is shown as is, as each row below sets out.
            if (sunTimes.firstLight == "99:99") {
                dawnView?.setPhaseTime("N/A")
            } else {
                dawnView?.setPhaseTime(sunTimes.firstLight + " AM")
            }
            if (sunTimes.blueHourStart == "99:99") {
                sunriseView?.setPhaseTime("N/A")
            } else {
                sunriseView?.setPhaseTime(sunTimes.blueHourStart + " AM")
            }
            if (sunTimes.sunrise == "99:99") {
                goldenMorningView?.setPhaseTime("N/A")
            } else {
                goldenMorningView?.setPhaseTime(sunTimes.sunrise.uppercase(Locale.ROOT))
            }
            if (sunTimes.goldenHourEnd == "99:99") {
                solarNoonView?.setPhaseTime("N/A")
            } else {
                solarNoonView?.setPhaseTime(sunTimes.goldenHourEnd)
            }
            if (sunTimes.noon == "99:99") {
                goldenEveningView?.setPhaseTime("N/A")
            } else {
                goldenEveningView?.setPhaseTime(sunTimes.noon.uppercase(Locale.ROOT))
            }
            if (sunTimes.goldenHourStart == "99:99") {
                sunsetView?.setPhaseTime("N/A")
            } else {
                sunsetView?.setPhaseTime(sunTimes.goldenHourStart)
            }
            if (sunTimes.sunset == "99:99") {
                duskView?.setPhaseTime("N/A")
            } else {
                duskView?.setPhaseTime(sunTimes.sunset.uppercase(Locale.ROOT))
            }
            if (sunTimes.blueHourEnd == "99:99") {
                nightView?.setPhaseTime("N/A")
            } else {
                nightView?.setPhaseTime(sunTimes.blueHourEnd + " PM")
            }
            if (sunTimes.night == "99:99") {
                midnightView?.setPhaseTime("N/A")
            } else {
                midnightView?.setPhaseTime(sunTimes.night + " PM")
            }
            // The title and subtitle take the start and end values of the sun-overhead period, and
            // the two info labels take the day and night lengths.
            titleView?.text = sunTimes.sunOverHeadStart
            subtitleView?.text = sunTimes.sunOverHeadEnd
            firstInfoView?.text = sunTimes.dayTime
            secondInfoView?.text = sunTimes.nightTime
            // A zero width plus a weight splits the parent's width between the two labels in the
            // ratio of their weights. For example, weights 14 and 10 give the day label 14/24 of
            // the width.
            val dayParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                sunTimes.dayWeight.toFloat()
            )
            firstInfoView?.layoutParams = dayParams

            val nightParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                sunTimes.nightWeight.toFloat()
            )
            secondInfoView?.layoutParams = nightParams
            // Called inside the try, so a failure while parsing row times is logged instead of
            // propagating.
            refreshActivePhase()

        } catch (e: Exception) {
            Log.d("SunTimesFragment1", "updateUIWithResults:$e")
        }
    }

    /**
     * Reads a row's text with the shared 12-hour formatter and falls back to the present moment if
     * parse yields null. It parses the strings that updateResultViews wrote into the rows.
     */
    fun parsePhaseTime(string: String): Date {
        val format = DateFormats.time12hFormat()
        val date = format.parse(string) ?: Calendar.getInstance().time
        return date
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as the lifecycle owner, so results are delivered only
        // while the fragment is at least started.
        parentFragmentManager.setFragmentResultListener(
            "sky_command_key_st",
            this
        ) { requestKey, result ->
            val updateLocation = result.getBoolean("location_changed")

            if (updateLocation) {
                Log.d("SunTimesFragment1", "onCreate:true")
                if (MainActivity.currentLatLng != null) {
                    initLoader()
                }
            } else {
                Log.d("SunTimesFragment1", "onCreate:false")
            }
            // A missing key reads as 0, which gives the epoch instant.
            val date = result.getLong("date_long")
            Log.d("SunTimesFragment1", "onCreate:date::$date")
            val calendar = Calendar.getInstance().apply { timeInMillis = date }
            selectedDate = calendar.time
            Log.d("SunTimesFragment1", "onCreate:reqddate::" + selectedDate!!.time)
            // With no loader yet, the date is stored but refreshUi returns without changes.
            loader?.setDate(selectedDate!!)
            refreshUi()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_sun_times, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // Binds before initLoader, so the rows exist by the time a result triggers a refresh.
        bindViews(rootView)
        if (requireActivity() is MainActivity) {
            Log.d("SunTimesFragment1", "TwoOneFrag:alex")
        }
        initLoader()
    }

    companion object {

        /**
         * Returns a fragment with no arguments; the location comes from MainActivity and the date
         * from the result listener.
         */
        fun
                newInstance(): SunTimesFragment {
            return SunTimesFragment()
        }
    }
}

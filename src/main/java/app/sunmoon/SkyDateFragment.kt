/*
 * Hosts five child sky panels for one chosen date and feeds them that date through fragment
 * results. On view creation it resolves a time zone from the current location, creates the day
 * picker, adds the child panels and publishes the starting date. The date button opens a calendar
 * dialog, and the previous and next buttons step the picker by one day. After each change,
 * updateDateValues copies the picker's date into selectedDate, relabels the button and sends the
 * date under three result keys. updateData resends the date under five keys, flagged as a location
 * change.
 */
package app.sunmoon

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import app.aurora.ForecastDayPicker
import app.astro.TimeZoneLookup
import app.res.LayoutRes
import app.res.ResourceIds
import com.pa.weatherapps.helpers.ColorPrefs
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.main.ScrollableFragment
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class SkyDateFragment : ScrollableFragment(), View.OnClickListener {
    private lateinit var dateButton: Button
    private lateinit var nextDayButton: Button
    private lateinit var prevDayButton: Button
    /**
     * Last date read from the picker. It is null until updateDateValues has run, and while it is
     * null neither publishResults nor updateData sends anything.
     */
    private var selectedDate: Date? = null
    /**
     * Holds the current date and formats it for the button. It is built once in initDateSelector,
     * so a view recreated by the same instance keeps the date already chosen.
     */
    private var dateSelector: ForecastDayPicker? = null
    /**
     * Set only when a location is known, with its zone set to timeZoneId. It supplies the year,
     * month and day the dialog opens on.
     */
    private var calendar: Calendar? = null
    /**
     * Zone id handed to the picker. It is replaced by the lookup result only when a location
     * exists.
     */
    private var timeZoneId: String = "America/New_York"
    // free users can not pick a date more than 72 hours ahead
    private val maxDateMillis = Date().time + 72L * 60 * 60 * 1000

    companion object {
        @JvmStatic
        fun newInstance(): SkyDateFragment {
            return SkyDateFragment()
        }
    }


    /**
     * Each container uses replace, so running this again swaps in fresh panels instead of stacking
     * them. The tags let each panel be found by name in childFragmentManager. The commit is
     * asynchronous, so the panels are not yet attached when onViewCreated goes on to publish the
     * first date.
     */
    private fun addFragments() {
        Log.d("NewSkyCF1", "addFragments")
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()

        transaction.replace(ResourceIds.sunTimesContainer, SunTimesFragment.newInstance(), "SUN_TIMES")
        transaction.replace(ResourceIds.sunMoonPositionContainer, SunMoonFragment.newInstance(), "SUN_MOON_POSITION")
        transaction.replace(ResourceIds.moonInfoContainer, MoonInfoFragment.create(), "MOON_INFO")
        transaction.replace(ResourceIds.sunForecastContainer, SunForecastFragment.newInstance(), "SUN_FORECAST")
        transaction.replace(ResourceIds.auroraContainer, AuroraFragment.create(), "AURORA")
        transaction.commit()
    }

    private fun updateTimeZone() {
        // With no known location the calendar stays null, and showDatePicker falls back to a
        // calendar in the default zone. The default zone id is still passed to the selector.
        val location = MainActivity.currentLatLng ?: return
        // The id comes from the coordinates. A calendar set to that zone gives the dialog today's
        // date as seen at the location rather than on the device.
        timeZoneId = TimeZoneLookup.getTimeZoneId(location.latitude, location.longitude)
        calendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone(timeZoneId)
        }
    }

    private fun initDateSelector() {
        // Only the first call builds the selector, so later calls keep the date it already holds.
        // It reads timeZoneId, so updateTimeZone must run first for the location's zone to apply.
        if (dateSelector == null) {
            dateSelector = ForecastDayPicker(requireContext(), timeZoneId)
            // A new selector starts at the current time, so the first date shown and published
            // is now.
            dateSelector!!.setTimeMillis(Date().time)
        }
    }

    private fun showDatePicker() {
        // show Date picker
        val dateListener = DatePickerDialog.OnDateSetListener(fun(
            view: DatePicker,
            year: Int,
            month: Int,
            dayOfMonth: Int,
        ) {
            try {
                // Starts from the current moment in the device's default zone and overwrites only
                // year, month and day. The hour and minute of now are therefore kept: picking day
                // 15 at 14:30 gives day 15 at 14:30, device time. The month arrives zero-based
                // from the dialog, and Calendar.MONTH is zero-based too, so it is stored
                // unchanged.
                val time = Calendar.getInstance()
                time[Calendar.YEAR] = year
                time[Calendar.MONTH] = month
                time[Calendar.DAY_OF_MONTH] = dayOfMonth
                Log.e("NewSkyCF1", "calendarPicker:" + time.time)

                if (dateSelector != null) {
                    dateSelector!!.date = time.time
                }
                updateDateValues()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        })
        // With no location-based calendar, the dialog still opens on today's date in timeZoneId,
        // which then keeps its initial value.
        val cal = calendar ?: Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        val dialog = DatePickerDialog(
            requireContext(), dateListener,
            cal[Calendar.YEAR],
            cal[Calendar.MONTH],
            cal[Calendar.DAY_OF_MONTH],
        )
        // Premium users get no upper limit in the dialog; everyone else cannot pick past
        // maxDateMillis.
        if (!WeatherUtilities.isPremium(requireContext())) {
            dialog.datePicker.maxDate = maxDateMillis
        }
        dialog.show()
    }

    private fun updateDateValues() {
        try {
            Log.d("NewSkyCF1", "updateDateValues")
            // The date is read, the button is labelled and the results are published in that
            // order, so the panels get the same date the button shows. Any exception in these
            // steps is caught and dropped, which leaves the remaining steps undone.
            selectedDate = dateSelector?.date
            dateButton.text = dateSelector?.formatDate()
            publishResults()
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the date under the keys ending _st, _mi and _smp with location_changed false. The _sf
     * and _af keys are not sent here, so SunForecastFragment, which listens on _sf, does not react
     * to a date change. Children read these results through their parentFragmentManager, which is
     * this fragment's childFragmentManager.
     */
    private fun publishResults() {
        if (selectedDate != null) {
            val dateLong = selectedDate!!.time
            Log.d("NewSkyCF1", "updateUIWithResults:$dateLong")
            childFragmentManager.setFragmentResult(
                "sky_command_key_st", bundleOf(
                    "location_changed" to false,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_mi", bundleOf(
                    "location_changed" to false,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_smp", bundleOf(
                    "location_changed" to false,
                    "date_long" to dateLong
                )
            )
        }
    }

    /**
     * The empty body here and the null below mean this fragment exposes no scroll view to its
     * host.
     */
    override fun setOnScrollChangeListener2(onScrollChangeListener: NestedScrollView.OnScrollChangeListener?) {

    }

    override fun getScrollView(): NestedScrollView? {
        return null
    }

    /**
     * Sends location_changed true under five keys: the three used by publishResults plus _sf and
     * _af. The _af bundle carries no date. A result set before its listener exists is kept by
     * FragmentManager, one per key, and is delivered once that listener is registered and started.
     */
    fun updateData() {
        Log.d("NewSkyCF1", "updateData")

        if (selectedDate != null) {
            Log.d("NewSkyCF1", "updateData:" + true)
            val dateLong = selectedDate!!.time
            childFragmentManager.setFragmentResult(
                "sky_command_key_st", bundleOf(
                    "location_changed" to true,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_mi", bundleOf(
                    "location_changed" to true,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_sf", bundleOf(
                    "location_changed" to true,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_smp", bundleOf(
                    "location_changed" to true,
                    "date_long" to dateLong
                )
            )
            childFragmentManager.setFragmentResult(
                "sky_command_key_af", bundleOf(
                    "location_changed" to true
                )
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ResourceIds.dateButton -> showDatePicker()
            ResourceIds.prevDayButton -> {
                dateSelector?.shiftDate(false)
                updateDateValues()
            }

            // For premium users the next-day step has no limit.
            ResourceIds.nextDayButton -> if (WeatherUtilities.isPremium(
                    requireContext()
                )
            ) {
                dateSelector?.shiftDate(true)
                updateDateValues()
            } else {
                val date = dateSelector!!.date
                // The date before stepping is compared with maxDateMillis. At or before the limit
                // the day advances; after it the upgrade dialog is shown and the date stays.
                if (date.time <= maxDateMillis) {
                    dateSelector?.shiftDate(true)
                    updateDateValues()
                } else {
                    dateSelector?.showUpgradeDialog()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(LayoutRes.fragmentSkyDate, container, false)

        // The !! makes a missing view fail here during inflation rather than later on a click.
        dateButton = rootView.findViewById(ResourceIds.dateButton)!!
        dateButton.setBackgroundColor(ColorPrefs.getPrimaryColor(activity))

        nextDayButton = rootView.findViewById(ResourceIds.nextDayButton)!!
        nextDayButton.setBackgroundColor(ColorPrefs.getPrimaryColor(activity))

        prevDayButton = rootView.findViewById(ResourceIds.prevDayButton)!!
        prevDayButton.setBackgroundColor(ColorPrefs.getPrimaryColor(activity))

        // One listener serves all three buttons; onClick tells them apart by view id.
        dateButton.setOnClickListener(this)
        nextDayButton.setOnClickListener(this)
        prevDayButton.setOnClickListener(this)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The zone must be known before the selector is built, and the panels
        // are added before the first date is published so their result keys have listeners to
        // reach.
        updateTimeZone()
        initDateSelector()
        addFragments()
        updateDateValues()
    }
}

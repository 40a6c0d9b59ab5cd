/*
 * Shows moonrise, moonset and moon phase for one day at one location, using suncalc's MoonTimes.
 * onViewCreated takes MainActivity.currentLatLng, gives the stored calendar that location's time
 * zone and calls showMoonTimes. That call moves the calendar to hour 0, computes rise and set,
 * formats them in the same zone and passes the calendar to the Moon view for the phase. A fragment
 * result on "sky_command_key_mi" supplies a date in milliseconds, can switch to the current
 * location, and redraws. The location field must be set before formatting, or the times come out
 * null and are hidden.
 */
package app.sunmoon

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.astro.TimeZoneLookup
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.DateFormats
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.moon.Moon
import com.pa.weatherapps.moon.MoonCalendarActivity
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.shredzone.commons.suncalc.MoonTimes

class MoonInfoFragment : Fragment() {

        // Views
    private var moonriseText: TextView? = null
    private var moonsetText: TextView? = null
    private var phaseText: TextView? = null
    private var moonImage: ImageView? = null
    private var rootView: View? = null
    private var calendarButton: ImageButton? = null
    /**
     * Supplies the time zone for computing and formatting; null until onViewCreated or a
     * location-changed result sets it.
     */
    private var location: LatLng? = null
    private var moonView: Moon? = null

    /**
     * Starts at the current instant in the device's default zone. onViewCreated changes its zone,
     * and onMoonResult replaces it.
     */
    private var calendar: Calendar = Calendar.getInstance()


        /**
         * Does nothing unless both calendar and location are given. It mutates the calendar passed
         * in, which in both callers is the stored calendar. Only the hour is zeroed, so minutes
         * and seconds carry over: 14:37:10 becomes 00:37:10 on the same day.
         */
        private fun showMoonTimes(calendar: Calendar?, latLng: LatLng?) {
            if (calendar != null && latLng != null) {
                calendar[Calendar.HOUR_OF_DAY] = 0

                val result = MoonTimes.compute()
                    .on(calendar)
                    .at(latLng.latitude, latLng.longitude)
                    .execute()

                val rise = result.rise
                val set = result.set

                var riseTime: String? = null
                var setTime: String? = null

                // A null rise or set means no such event was found, and the matching row is then
                // hidden.
                if (rise != null) {
                    riseTime = formatTime(Date.from(rise.toInstant()))
                }

                if (set != null) {
                    setTime = formatTime(Date.from(set.toInstant()))
                }

                Log.e("MoonInfoFra1", "MOON_rise:$riseTime")
                Log.e("MoonInfoFra1", "MOON_set:$setTime")

                // A null time, whether from a missing event or a formatting exception, hides the
                // row with INVISIBLE, which keeps its space. The labels reuse the sunrise and
                // sunset strings.
                if (riseTime != null) {
                    moonriseText?.visibility = View.VISIBLE
                    val riseTimeText =
                        "${resources.getString(com.pa.weatherapps.R.string.sunrise)} : $riseTime"
                    moonriseText!!.text = riseTimeText
                } else {
                    moonriseText?.visibility = View.INVISIBLE
                }

                if (setTime != null) {
                    moonsetText?.visibility = View.VISIBLE
                    val setTimeText =
                        "${resources.getString(com.pa.weatherapps.R.string.sunset)} : $setTime"
                    moonsetText?.text = setTimeText
                } else {
                    moonsetText?.visibility = View.INVISIBLE
                }

                updatePhase(calendar)
            }
        }
    private fun bindViews(v: View) {
        moonriseText = v.findViewById(R.id.moonTimeTextView)
        moonsetText = v.findViewById(R.id.moonSetTimeTextView)
        moonImage = v.findViewById(R.id.moonImageView)
        phaseText = v.findViewById(R.id.textViewPhaseName)
        moonView = v.findViewById(R.id.moonView)
        calendarButton = v.findViewById(R.id.btnMoonCalendar)
        // The click goes through the companion, with this fragment passed as self.
        calendarButton!!.setOnClickListener { view -> openMoonCalendar(this, view) }
    }

    companion object MoonInfoFragmentFactory {

        fun create(): MoonInfoFragment {
            return MoonInfoFragment()
        }

        private fun openMoonCalendar(self: MoonInfoFragment, view: View) {
            // requireActivity throws if the fragment is not attached.
            val intent = Intent(self.requireActivity(), MoonCalendarActivity::class.java)
            self.startActivity(intent)
        }

        /**
         * The key is ignored. When location_changed is false or no current location exists, the
         * previous location is kept. A missing date_long reads as 0, the Unix epoch.
         */
        private fun onMoonResult(self: MoonInfoFragment, key: String, bundle: Bundle) {
            val newLocation = bundle.getBoolean("location_changed")
            if (newLocation) {
                Log.d("MoonInfoFra1", "onCreate:true")
                val latLng = MainActivity.currentLatLng
                if (latLng != null) {
                    self.location = latLng
                }
            } else {
                Log.d("MoonInfoFra1", "onCreate:false")
            }
            val dateLong = bundle.getLong("date_long")
            Log.d("MoonInfoFra1", "onCreate:date::$dateLong")
            // The new calendar uses the location's time zone when a location is known, as in
            // onViewCreated.
            val calendar = Calendar.getInstance()
            self.location?.let {
                calendar.timeZone = TimeZone.getTimeZone(
                    TimeZoneLookup.getTimeZoneId(it.latitude, it.longitude)
                )
            }
            calendar.timeInMillis = dateLong
            self.calendar = calendar
            // If location is still null, showMoonTimes does nothing, though the new calendar is
            // still stored.
            self.showMoonTimes(calendar, self.location)
        }

    }


    /**
     * Formats in the location's time zone. Any exception, including the NullPointerException from
     * location!! when no location is set, gives null.
     */
    private fun formatTime(date: Date): String? {
        return try {
            val sdf = DateFormats.weekdayMonthDayTimeFormat()
            sdf.timeZone = TimeZone.getTimeZone(
                TimeZoneLookup.getTimeZoneId(
                    location!!.latitude, location!!.longitude
                )
            )
            sdf.format(date)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Passes the calendar to the Moon view. The phase label is set and the view redrawn only when
     * it reports a non-null phaseString.
     */
    private fun updatePhase(calendar: Calendar) {
        Log.d("MoonInfoFra1", "reinitialize:")
        moonView!!.setCalendar(calendar)
        if (moonView?.phaseString != null) {
            phaseText!!.text = String.format(
                "%s : %s",
                resources.getString(com.pa.weatherapps.R.string.sun_moon_moon_phase),
                moonView!!.phaseString
            )
            moonView!!.invalidate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so results arrive only while it is at least started.
        parentFragmentManager.setFragmentResultListener(
            "sky_command_key_mi",
            this
        ) { key, bundle -> onMoonResult(this, key, bundle) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_sun_moon_info, container, false)
        bindViews(rootView!!)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val latLng = MainActivity.currentLatLng
        // With no current location, nothing is computed and the views keep their inflated
        // contents.
        if (latLng == null) return

        location = latLng

        // Moon times are shown in the location's own time zone
        calendar.timeZone = TimeZone.getTimeZone(
            TimeZoneLookup.getTimeZoneId(latLng.latitude, latLng.longitude)
        )

        showMoonTimes(calendar, location)
    }

}

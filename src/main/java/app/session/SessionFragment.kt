/*
 * Edits one stored session: a name, a start date and time with a time zone, and a list of
 * locations. onCreate registers the location-picker result handler, onCreateView binds the views
 * and resets calendar, and onResume calls loadSession, which reads the row on the Room executor
 * and fills items, calendar, timeZoneId and the views back on the UI thread. Renaming, picking a
 * date, adding a location through the picker and country lookup, and deleting a list entry all end
 * in save. save inserts the session on the executor, keeps the returned id and, when asked,
 * reloads. items, calendar, sessionId and timeZoneId are touched from both the UI thread and
 * background threads.
 */
package app.session

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weather.Session
import app.weather.SessionData
import app.res.ColorRes
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.ResourceIds2
import app.astro.TimeZoneLookup
import app.ui.DayTabAdapter
import app.ui.ForecastAdapter2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pa.weatherapps.activity.PickLocationActivity
import com.pa.weatherapps.helpers.ColorPrefs
import com.pa.weatherapps.helpers.CountryCodeLocator
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.roomdb.MyRoomDb
import com.pa.weatherapps.session.SessionsManagerActivity
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import java.util.Calendar
import java.util.TimeZone

class SessionFragment : Fragment() {

    private lateinit var nameEdit: EditText
    private lateinit var dateView: TextView
    private lateinit var bottomNav: BottomNavigationView
    private lateinit var recyclerView: RecyclerView


    /**
     * Holds the session's start instant and the zone used to read its fields. It is replaced in
     * onCreateView and again inside loadSession's background task.
     */
    private lateinit var calendar: Calendar

    /**
     * Working copy of the session's locations. loadSession clears and refills it, the country
     * callback appends to it, the delete dialog removes from it, and save passes it into the
     * stored Session.
     */
    private val items = ArrayList<SessionData>()

    private lateinit var locationLauncher: ActivityResultLauncher<Intent>

    /**
     * -1 means the session has not been stored yet. save then overwrites it with the value
     * returned by dao.insert.
     */
    private var sessionId: Long = -1L
    /**
     * Stays empty until a location is picked or a session is loaded. save falls back to the device
     * default zone when it is empty for a new session.
     */
    private var timeZoneId: String = ""
    private var session: Session? = null
    /**
     * Kept so showDeleteDialog can refuse to open a second dialog while this one is showing.
     */
    private var dialog: AlertDialog?=null

    /**
     * Written by the list adapter's selection listener that refreshList installs.
     */
    private var selectedIndex: Int = RecyclerView.NO_POSITION
    private var selectionActive: Boolean = false
    /**
     * Runs from onCreate because registerForActivityResult must be called before the fragment is
     * started. The launcher is used by the add-location click listener.
     */
    private fun registerLocationResult() {
        locationLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->

            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = result.data ?: return@registerForActivityResult

            // Missing extras default to 0.0.
            val latitude = data.getDoubleExtra("latitude", 0.0)
            val longitude = data.getDoubleExtra("longitude", 0.0)
            val timeZoneId = TimeZoneLookup.timeZoneAt(latitude, longitude)
            // A location is rejected when the list is not empty and the session already has a
            // different non-empty zone. For example, with one location stored under
            // "Europe/Paris", picking a point that resolves to "America/New_York" only shows the
            // toast.
            if (items.size > 0 && (session != null && session!!.timezoneId
                    .isNotEmpty() && session!!.timezoneId != timeZoneId
                        )
            ) {
                Toast.makeText(
                    requireActivity(),
                    this.getString(ResourceIds2.locationNotAdded),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                this.timeZoneId = timeZoneId
                // A copy of the calendar taken before the zone switch. It lets the old wall-clock
                // day, month, hour and minute be applied again in the new zone, so 14:30 stays
                // 14:30 locally and the instant moves. The year is not copied.
                val currentCalendar = Calendar.getInstance()
                currentCalendar.setTimeZone(this.calendar.timeZone);
                currentCalendar.setTimeInMillis(this.calendar.timeInMillis);
                this.calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                Log.e("SessionFra2", "TimeZOne:2"+this.calendar.timeZone.id)
                this.calendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH))
                this.calendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH))
                this.calendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY))
                this.calendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE))
                // The country lookup runs on a plain thread. The callback adds the location and
                // saves; an empty country code only produces a toast.
                Thread(Runnable {
                    val ccl = CountryCodeLocator(
                        requireActivity(),
                        latitude,
                        longitude,
                        CountryLookupCallback(this@SessionFragment, latitude, longitude)
                    )
                    ccl.searchLocation()
                }).start()
            }
        }
    }
    /**
     * Shows a two-page dialog. currentCalendar is a working copy in the session zone, and the date
     * and time listeners write only into it. calendar changes only on the second OK press, so
     * cancelling at any point leaves the session untouched.
     */
    private fun showDateTimePicker() {
        val dialogView = requireActivity().layoutInflater.inflate(
            LayoutRes.dialogDateTime,null,false)

        val datePicker = dialogView.findViewById<MaterialCalendarView>(ResourceIds.calendarView)
        val timePicker = dialogView.findViewById<TimePicker>(ResourceIds.timePicker)
        val currentCalendar = Calendar.getInstance()
        currentCalendar.setTimeZone(this.calendar.timeZone);
        currentCalendar.setTimeInMillis(this.calendar.timeInMillis);
        datePicker.setCurrentDate(currentCalendar)
        datePicker.setDateSelected(this.calendar, true)

        datePicker.setOnDateChangedListener{widget, date, selected ->
            currentCalendar.set(Calendar.MONTH, date.getMonth())
            currentCalendar.set(Calendar.DAY_OF_MONTH, date.getDay())
            currentCalendar.set(Calendar.YEAR, date.getYear())

        }
        timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            currentCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            currentCalendar.set(Calendar.MINUTE, minute)
        }
        datePicker.setSelectionColor(ColorPrefs.getPrimaryColor(requireActivity()))
        datePicker.setArrowColor(ColorPrefs.getPrimaryColor(requireActivity()))
        // The time page starts at the session's hour and minute, read in the calendar's own zone.
        timePicker.setHour(this@SessionFragment.calendar.get(Calendar.HOUR_OF_DAY))
        timePicker.setMinute(this@SessionFragment.calendar.get(Calendar.MINUTE))
        // The OK listener here is empty. The real handler is attached after show(), because the
        // dialog's buttons can be fetched only once it is shown. Replacing the listener also keeps
        // the dialog open on the first press.
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
            .setCancelable(true)
            .setNegativeButton(
                getString(android.R.string.cancel)
            ) { dialogInterface, i -> }
            .setPositiveButton(
                getString(android.R.string.ok),
                { dialogInterface, i ->

                }
            )

        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.show()

        // First press switches from the date page to the time page, the second one applies the choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                datePicker.setVisibility(View.GONE)
                timePicker.setVisibility(View.VISIBLE)

                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener {
                        dialog.dismiss()
                        // The chosen fields are copied into calendar and interpreted in its
                        // current zone, so the picked wall-clock time belongs to the session's
                        // zone.
                        this@SessionFragment.calendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY))
                        this@SessionFragment.calendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE))
                        calendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH))
                        this@SessionFragment.calendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH))
                        calendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR))
                        val dateTime = WeatherUtilities.getTimePattern(requireActivity(),this@SessionFragment.calendar,this@SessionFragment.calendar.timeZone) +
                        WeatherUtilities.getCalendarWithPattern(this@SessionFragment.calendar,  this@SessionFragment.calendar.timeZone)
                       dateView.setText(dateTime)
                        // Stores the session and reloads it, and that reload rewrites dateView
                        // again.
                        save(true)
                    }
              }

    }

    /**
     * Returns early when the fragment is not attached, because requireActivity would throw. The
     * adapter is cleared first so that an empty or missing session shows no stale rows. Rows come
     * from session.sessionMetaData, not from items.
     */
    private fun refreshList() {
        if (isDetached || !isAdded) return
        recyclerView.setAdapter(null)

        if (session != null) {
            val session = session!!
            if (session.sessionMetaData.isNotEmpty()) {
                recyclerView.setAdapter(ForecastAdapter2(requireActivity(),session.sessionMetaData,session.timezoneId,bottomNav
                    , object : DayTabAdapter.SelectionListener {
                        override fun onExpandChanged(active: Boolean, index: Int) {
                            selectionActive = active
                            selectedIndex = index

                        }
                    },object : ForecastAdapter2.SessionRemoveListener{
                        override fun onSessionRemove(position: Int) {
                            // A remove request from a row goes through the confirmation dialog
                            // rather than deleting at once.
                            showDeleteDialog(position)

                        }
                    }))
            }
        }

    }
    private fun showDeleteDialog(position: Int) {
        // Only one delete dialog may show at a time, so repeated taps are ignored while it is
        // open.
        if (dialog != null && dialog!!.isShowing()){
            return
        }
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setMessage(this.getString(ResourceIds2.deleteLocationMessage))
            .setPositiveButton(
                this.getString(ResourceIds2.delete),
                DialogInterface.OnClickListener { dialog1, which ->
                    items.removeAt(position)
                    save(true)
                    dialog1.dismiss()
                })
            .setNegativeButton(
                ResourceIds2.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
        dialog = dialogBuilder.create()
        dialog!!.show()
    }
        /** Persists the session to the Room database. */
    fun save( loadWeather: Boolean) {
        // A session with an empty name is never stored. Location or date changes made before a
        // name is typed are not persisted by this call.
        if (nameEdit.text.length==0) return
        val db = MyRoomDb.getDatabase(requireContext().applicationContext)
        val dao = db.getSetDao()
        // The database work runs on the Room executor, so the fields and nameEdit are read off the
        // UI thread.
        MyRoomDb.executor.execute(Runnable {
            var sessionId: Int=0
            // An id of -1 marks a session that has not been stored yet. Such a session takes the
            // device default zone unless a zone was already picked, and 0 is passed as its id.
            if (this.sessionId.toInt() == -1){
                if (this.timeZoneId.isEmpty()) this.timeZoneId = TimeZone.getDefault().id;
            }
            else{
                sessionId = this@SessionFragment.sessionId.toInt()
                Log.e("SessionFra2", "TimeZOne:3"+this.timeZoneId)
            }
             // A new session is built with id 0, and a loaded session with its stored id. Whatever
             // dao.insert returns becomes sessionId for later saves and the reload.
             val session=Session(
                sessionId,
                nameEdit.text.toString(),
                calendar.timeInMillis,
                timeZoneId,
                items,
            )
            this.sessionId = dao.insert(session)
            Log.e("SessionFra2", "savesession:"+this.sessionId)
            Log.e("SessionFra2", "loadWeather:"+loadWeather)
            // When the fragment has no activity the reload is skipped.
            if (loadWeather) { activity?.runOnUiThread(Runnable {
                loadSession(this.sessionId)
            })
            }
        })

    }

    /**
     * Sets the id and clears items before the attach check, so a detached call still empties the
     * list. The row is read on the executor and the views are filled on the UI thread. When no row
     * exists, for example while the id is still -1, the name is cleared and the date shows the
     * current time in the device zone.
     */
    fun loadSession(sessionId: Long) {
        this.sessionId = sessionId
        items.clear()
        if (isDetached || !isAdded) return
        val db = MyRoomDb.getDatabase(requireContext().applicationContext)
        val dao = db.getSetDao()
        MyRoomDb.executor.execute(Runnable {
            val session = dao.findById(this.sessionId)
            // A fresh calendar is made for every load. With no stored row, this default instant
            // and zone are what gets displayed.
            calendar = Calendar.getInstance()
            activity?.runOnUiThread(Runnable {
                if (session == null){
                   nameEdit.setText("")
                } else{
                    this@SessionFragment.session = session
                    if (session.sessionMetaData.isNotEmpty()) {
                        for (item in session.sessionMetaData) {
                            items.add(item)
                        }
                    }
                    // The instant is set before the zone. A zone change only alters how the fields
                    // are read, so the stored instant is kept.
                    calendar.setTimeInMillis(session.sessionTime)
                    calendar.setTimeZone(TimeZone.getTimeZone(session.timezoneId))
                    timeZoneId = session.timezoneId
                    Log.e("SessionFra2", "Timezone:"+session.timezoneId)
                    nameEdit.setText(session.sessionTitle)

                    refreshList()
                // The cast assumes the host is SessionsManagerActivity; any other host throws
                // here.
                val activity = requireActivity() as SessionsManagerActivity
                    activity.setToolbarTitle(session.sessionTitle)
                }
                // Shows time, then date, on two lines separated by CRLF, both read in the
                // session's zone.
                val dateStr = WeatherUtilities.getTimePattern(
                    requireActivity(),
                    calendar,
                        calendar.timeZone
                ) + "\r\n" + WeatherUtilities.getCalendarWithPattern(
                    calendar,
                    calendar.timeZone
                )
                dateView.setText(dateStr)

            })
        })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the fragment starts so the launcher is ready when the add-location row
        // is tapped.
        registerLocationResult()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(LayoutRes.fragmentSession, container, false)

        dateView = v.findViewById(ResourceIds.sessionDate)
        nameEdit = v.findViewById(ResourceIds.sessionName)
        bottomNav = v.findViewById(ResourceIds.bottomNavigation)
        recyclerView = v.findViewById(ResourceIds.sessionRecycler)
        val layoutManager = LinearLayoutManager(requireActivity() , LinearLayoutManager.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setNestedScrollingEnabled(false)

        // Leaving the name field saves without reloading, as long as the name is not empty.
        nameEdit.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus){
                if (nameEdit.text.length >0){
                    save(false)
                }
            }
        }
        nameEdit.setTextColor(ColorPrefs.getSecondaryColor(requireActivity()))
        dateView.setTextColor(ColorPrefs.getSecondaryColor(requireActivity()))
        dateView.setOnClickListener{
            showDateTimePicker()
        }
        val addLocation = v.findViewById<LinearLayout>(ResourceIds.addLocation)
        // Opens the location picker. The result is handled by the callback set up in
        // registerLocationResult.
        val addToPlaylistListener: View.OnClickListener = View.OnClickListener {
            val intent: Intent = Intent(
                requireActivity(),
                PickLocationActivity::class.java
            )
                .apply {}
            this@SessionFragment.locationLauncher.launch(intent)
        }
        addLocation.setOnClickListener(addToPlaylistListener)
        val primaryColor = ColorPrefs.getPrimaryColor(requireActivity())

        // Entries line up with states below. A ColorStateList uses the first state set that
        // matches, so the empty set at the end is the fallback, and colors[3] is replaced with the
        // theme's default item color.
        val colors = intArrayOf(
            primaryColor,
            primaryColor,
            primaryColor,
            Color.TRANSPARENT // Add a default color (e.g., transparent) for the fourth state
        )
        colors[3] = ContextCompat.getColor(requireActivity(), ColorRes.navItemDefault)
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf()
        )
        val colorStateList = ColorStateList(states, colors)
        bottomNav.setItemTextColor(colorStateList)
        bottomNav.setItemIconTintList(colorStateList)

        // Each new view starts with the current time in the device zone until loadSession replaces
        // the calendar.
        calendar = Calendar.getInstance()
        return v
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so edits made elsewhere show up. For a never-saved session the
        // id is -1.
        loadSession(sessionId)
    }
    /**
     * Holds a strong reference to the fragment and appends to its items from whatever thread calls
     * back. Only the save and the toast are moved to the UI thread.
     */
    private class CountryLookupCallback(private val fragment: SessionFragment, private val latitude: Double,
                                        private val longitude: Double) : CountryCodeLocator.CountryCodeCallback {
        override fun onCountryCodeFound(countryCode: String, locationName: String) {
            Log.e("SessionFra2", "countryCodeFound"+countryCode)
            // An empty country code means the location is not added, and only a toast is shown.
            if (countryCode.length>0) {
                fragment.items.add(SessionData(latitude, longitude, countryCode, locationName));
                fragment.requireActivity().runOnUiThread(Runnable {

                    fragment.save(true)
                }
                )
            } else {
                fragment.requireActivity().runOnUiThread(Runnable {
                    Toast.makeText(
                        fragment.requireActivity(),
                        fragment.getString(ResourceIds2.locationNotAdded),
                        Toast.LENGTH_LONG
                    ).show()
                }
                )
            }
        }

    }
    companion object {

    }
}

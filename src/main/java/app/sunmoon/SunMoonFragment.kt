/*
 * Shows on a map the direction of the sun or moon from a chosen point, drawing lines and icon
 * markers toward the rise azimuth, the set azimuth and the position at a time picked on a seek
 * bar. A point can come from the host activity, a long press, an address search, a fragment result
 * or a device fix. loadSunData then clears the map, resolves the time zone and runs
 * updateTimeRange, setSelectedProgress and updateLines in that order. computeSunTimes fills the
 * shared fields: rise and set calendars, azimuths and the has… flags. updateTimeRange turns these
 * into the seek bar range, and updateLines turns them into map shapes. While the compass button is
 * in map mode, accelerometer and magnetometer readings, registered between onResume and onPause,
 * turn the map camera to the device heading.
 */
package app.sunmoon

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.snackbar.Snackbar
import com.pa.weatherapps.activity.SunPositionActivity
import com.pa.weatherapps.helpers.PermissionHelper
import com.pa.weatherapps.helpers.ThemeHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import app.astro.SunCalculator
import app.astro.TimeZoneLookup
import app.core.DisplayRotation
import app.core.GeoUtils
import app.log.DebugLog
import app.location.AddressSearcher
import app.location.LocationFinder
import app.ui.AddressAdapter
import app.res.ColorRes
import app.res.DimenRes
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.MenuRes
import app.res.ResourceIds
import app.res.StringIds
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds all of the screen's state and acts as its own click, map-ready, long-press, my-location
 * and camera-idle listener, so the map callbacks below only take effect after onMapReady registers
 * them. Most drawing needs both googleMap and selectedLocation and returns early when either is
 * missing.
 */
class SunMoonFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Inflated once and then kept. Later onCreateView calls return it again, so the lateinit views
     * and InfoPanel stay tied to this one hierarchy.
     */
    private var rootView: View? = null

    private lateinit var toggleButton: ImageButton
    private lateinit var mapTypeButton: Button
    private lateinit var compassButton: Button

    private lateinit var seekBar: SeekBar

    private var rangeEnd: Long = 0L
    private var selectedDate: Date? = null
    /**
     * Six pre-tinted marker icons made in loadBitmaps, for the sun and the moon each. On uses the
     * current colour, Off the rise colour and Mid the set colour.
     */
    private lateinit var sunBitmapOff: Bitmap
    private lateinit var sunBitmapMid: Bitmap
    private lateinit var sunBitmapOn: Bitmap
    private lateinit var moonBitmapOff: Bitmap
    private lateinit var moonBitmapMid: Bitmap
    private lateinit var moonBitmapOn: Bitmap
    private var addressText: String? = null
    /**
     * Map bearings in degrees, written by computeSunTimes for whichever body showCurrent selects.
     * sunAzimuth is for the selected time, moonAzimuth for the set event and sunriseAzimuth for
     * the rise event.
     */
    private var sunAzimuth: Double = 0.0
    private var moonAzimuth: Double = 0.0
    private var sunriseAzimuth: Double = 0.0

    /**
     * Lines currently on the map. Each is removed before its replacement is drawn, so repeated
     * updates do not stack shapes.
     */
    private var sunLine: Polyline? = null
    private var moonLine: Polyline? = null
    private var sunriseLine: Polyline? = null

    /**
     * Set by computeSunTimes. Each flag gates the matching line and marker in updateLines, and
     * hasEventData also gates the length scaling done by adjustDistance.
     */
    private var hasSunData: Boolean = false
    private var hasEventData: Boolean = false
    private var hasMoonData: Boolean = false
    private var hasSunriseData: Boolean = false

    /**
     * selectedTime carries the chosen date. eventTime holds the noon event in sun mode and is null
     * otherwise. sunriseTime and sunsetTime hold the rise and set of the body on display, moved
     * onto the selected date; each is null when the calculator returns zero for it.
     */
    private var selectedTime: Calendar? = null
    private var eventTime: Calendar? = null
    private var sunriseTime: Calendar? = null
    private var sunsetTime: Calendar? = null

    /**
     * Zone of the selected location, from resolveTimeZone. The calendars and time formats in this
     * class are set to it, so the hours shown are local time at the point rather than on the
     * device.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * Seek bar window in epoch milliseconds: dayStart is progress 0 and dayEnd is the maximum,
     * with one progress unit per second. selectedTimeMillis is the instant shown;
     * setSelectedProgress writes it as dayStart plus the progress in seconds.
     */
    private var dayStart: Long = 0L
    private var dayEnd: Long = 0L
    private var selectedTimeMillis: Long = 0L

    /**
     * COMPAS leaves map rotation to the user, while MAP lets the sensor listener turn the camera
     * to the device heading.
     */
    private var viewMode: ViewMode = ViewMode.COMPAS

    /**
     * Created in onCreate. loadSunData uses it to turn the picked point into a one-line address
     * for the selection marker title.
     */
    private var geocoder: Geocoder? = null

    /**
     * Marker whose info window is open. Tapping that marker again closes the window and clears
     * this field.
     */
    private var selectedMarker: Marker? = null
    private var googleMap: GoogleMap? = null
    private lateinit var scrollView: ScrollView

    /**
     * Whichever body is shown, sunMarker holds the rise marker, moonMarker the set marker and
     * currentMarker the marker for the selected time. updateLines removes each one before adding
     * its replacement.
     */
    private var sunMarker: Marker? = null
    private var moonMarker: Marker? = null
    private var currentMarker: Marker? = null

    private lateinit var infoPanel: InfoPanel

    /**
     * True shows the sun and false the moon. It picks the calculator calls in computeSunTimes, the
     * icons, colours and labels in updateLines, and the item shown by InfoPanel.
     */
    private var showCurrent: Boolean = true

    private val sunCalculator = SunCalculator()

    private lateinit var sensorManager: SensorManager

    /**
     * Smoothed accelerometer and magnetometer vectors. Both start at zero, so the first readings
     * take several events to settle. rotationMatrix receives the axis-remapped matrix on each
     * event.
     */
    private var gravity: FloatArray = FloatArray(3)
    private var magnetic: FloatArray = FloatArray(3)
    private val rotationMatrix = FloatArray(16)

    private var bearing: Float = 0f
    /**
     * Time of the last sensor-driven camera turn, used to allow at most one turn per second.
     */
    private var lastCameraMove: Long = 0L

    /**
     * Pixel distance from the end of a line to the centre of its marker icon, set by loadBitmaps.
     */
    private var markerRadius: Int = 0

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance of this fragment and outlives
         * any one of them. A new instance therefore starts with the last point chosen.
         */
        private var selectedLocation: LatLng? = null

        fun newInstance(): SunMoonFragment {
            return SunMoonFragment()
        }
    }


    /**
     * Forwards search results to showAddresses together with the query the user typed. The search
     * string passed back by the searcher is not used.
     */
    private class SearchCallback(private val fragment: SunMoonFragment, private val query: String) :
        AddressSearcher.AddressListener {

        override fun onAddressesFound(addresses: List<Address>, searchStr: String) {
            fragment.showAddresses(addresses, query)
        }
    }


    /**
     * Runs on each accelerometer or magnetometer event. It smooths the new reading, builds a
     * rotation matrix, remaps it to the screen rotation, reads the heading and corrects it by the
     * magnetic declination at the selected point.
     */
    private val sensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                // The values are cloned because the platform may reuse the event's array; the
                // filter then blends the copy into the stored vector.
                Sensor.TYPE_ACCELEROMETER -> gravity = lowPassFilter(event.values.clone(), gravity)
                Sensor.TYPE_MAGNETIC_FIELD -> magnetic = lowPassFilter(event.values.clone(), magnetic)
            }
            val orientation = FloatArray(3)
            val temp = FloatArray(16)
            // Uses the latest smoothed pair whichever sensor fired, so every event updates the
            // heading from both vectors.
            SensorManager.getRotationMatrix(temp, null, gravity, magnetic)
            val rotation = DisplayRotation.getDisplayRotation(requireActivity())
            val axisX: Int
            val axisY: Int
            // Remap the device axes to match the current display rotation
            when (rotation) {
                Surface.ROTATION_90 -> {
                    axisX = SensorManager.AXIS_Y
                    axisY = SensorManager.AXIS_MINUS_X
                }
                Surface.ROTATION_180 -> {
                    axisX = SensorManager.AXIS_MINUS_X
                    axisY = SensorManager.AXIS_MINUS_Y
                }
                Surface.ROTATION_270 -> {
                    axisX = SensorManager.AXIS_MINUS_Y
                    axisY = SensorManager.AXIS_X
                }
                else -> {
                    axisX = SensorManager.AXIS_X
                    axisY = SensorManager.AXIS_Y
                }
            }
            SensorManager.remapCoordinateSystem(temp, axisX, axisY, rotationMatrix)
            SensorManager.getOrientation(rotationMatrix, orientation)
            // Declination turns the magnetic heading into a true heading, and no correction is
            // made when there is no selected location. Altitude is taken as 0, and the current
            // clock time is used rather than the selected time.
            val declination = selectedLocation?.let { loc ->
                GeomagneticField(loc.latitude.toFloat(), loc.longitude.toFloat(), 0.0f, System.currentTimeMillis()).declination
            } ?: 0f
            // orientation[0] is in radians from -π to π. Adding 360 degrees and taking the
            // remainder gives 0 to 360, and declination is then added, so the result can fall just
            // outside that range. Example: -1.5708 rad gives -90°, plus 360 is 270°, and a
            // declination of 3.5 gives 273.5°.
            val azimuth = ((Math.toDegrees(orientation[0].toDouble()) + 360).toFloat() % 360.0f) + declination
            val map = googleMap
            // Runs only in MAP mode and at most once a second, so animations do not queue up on
            // every sensor event. The camera keeps its target, zoom and tilt and takes the new
            // bearing.
            if (viewMode == ViewMode.MAP && map != null && System.currentTimeMillis() - lastCameraMove > 1000L) {
                val position = CameraPosition.builder(map.cameraPosition).bearing(azimuth).build()
                map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
                lastCameraMove = System.currentTimeMillis()
            }
            val rotate = RotateAnimation(bearing, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotate.duration = 0
            rotate.fillAfter = true
            bearing = -azimuth
        }

        override fun onAccuracyChanged(sensor: Sensor, i: Int) {}
    }

    // Low-pass filter: moves each previous value a fraction of the way towards the new reading
    private fun lowPassFilter(input: FloatArray, output: FloatArray?): FloatArray {
        val alpha = 0.1F
        if (output == null) return input
        for (index in input.indices) {
            output[index] += (input[index] - output[index]) * alpha
        }
        return output
    }

    /**
     * Draws a single colour over a copy of the icon with SRC_IN, so the colour appears only where
     * the icon has pixels and the icon's transparency is kept. The color argument is a colour
     * resource id, resolved here.
     */
    private fun tintBitmap(src: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(src)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.color = ContextCompat.getColor(requireContext(), color)
        canvas.drawPaint(paint)
        return result
    }

    /**
     * Adds a straight line from selectedLocation to the point reached by going distance along
     * azimuthNow, computed by GeoUtils.destinationPoint. Lines for the selected time are drawn
     * thinner (12) than rise and set lines (20). Returns null without a location and needs
     * googleMap to be set.
     */
    private fun drawMapLine(azimuthNow: Double,  color: Int,  distance: Double, isCurrent: Boolean): Polyline? {
        Log.e("SunMoonPosFr1", "drawMapLine:azimuthNow:" + azimuthNow)
        Log.e("SunMoonPosFr1", "drawMapLine:color:" + color)
        Log.e("SunMoonPosFr1", "drawMapLine:distance:" + distance)
        Log.e("SunMoonPosFr1", "drawMapLine:isCurrent:" + isCurrent)
        val loc = selectedLocation ?: return null
        val width = if (isCurrent) 12.0F else 20.0F
        val distanceLocation = GeoUtils.destinationPoint(loc, azimuthNow, distance)
        Log.e("SunMoonPosFr1", "drawMapLine:distanceLocation:" + distanceLocation)
        val line = PolylineOptions().add(loc).add(distanceLocation).color(ContextCompat.getColor(requireContext(), color)).width(width)
        return googleMap!!.addPolyline(line)
    }

    /**
     * Places an icon just beyond the end of a line. The end point is projected to screen pixels,
     * pushed markerRadius pixels further along the azimuth, then projected back; screen y grows
     * downward, hence the minus on the cosine. Example: azimuth 90° with markerRadius 41 shifts
     * the icon 41 px right and 0 px vertically. After trimIndent the title is two lines: the
     * label, then the time.
     */
    private fun createTimeMarker(azimuth: Double, distance: Double, bitmap: Bitmap, id: Int, calendar: Calendar): Marker? {
        val loc = selectedLocation!!
        val location = GeoUtils.destinationPoint(loc, azimuth, distance)
        val map = googleMap!!
        val projection = map.projection
        val point = projection.toScreenLocation(location)
        point.offset((markerRadius * sin(GeoUtils.toRadians(azimuth))).roundToInt(), -(markerRadius * cos(GeoUtils.toRadians(azimuth))).roundToInt())
        // If the pixel cannot be turned back into a map point, no marker is added and the existing
        // current marker is returned.
        val adjusted = projection.fromScreenLocation(point) ?: return currentMarker
        val markerOptions = MarkerOptions().position(adjusted)
        return map.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f)
                .title(("\n    " + getString(id) + "\n    " + formatTime(calendar) + "\n    ").trimIndent()))
    }

    /**
     * Shortens lines toward the noon event so their length tracks the time of day. A line is full
     * length at rise or set, 5% at noon and straight in between, and is unchanged outside the
     * window. Without both rise and set, the window is noon ±11 hours. Example: rise 06:00, noon
     * 12:00, set 18:00, selected 09:00. Step is 6 h / 100 = 216 000 ms, so length = 0.05d + 0.95d
     * × 10 800 000 / 216 000 / 100 = 0.525d. Needs eventTime to be non-null.
     */
    private fun adjustDistance(distance: Double): Double {
        val z = eventTime!!
        val timeInMillis = z.timeInMillis
        var start: Long
        var end: Long
        if (sunsetTime == null || sunriseTime == null) {
            start = timeInMillis - 11 * 3600000L
            end = timeInMillis + 11 * 3600000L
        } else {
            start = sunriseTime!!.timeInMillis
            end = sunsetTime!!.timeInMillis
        }
        var adjustedDistance = distance
        if (selectedTimeMillis in start..end) {
            // The morning half scales with the time left until noon, and the afternoon half with
            // the time since noon.
            if (start <= selectedTimeMillis && selectedTimeMillis <= timeInMillis) {
                val step = (timeInMillis - start) / 100
                val minDistance = distance * 0.05F
                adjustedDistance = minDistance + (distance - minDistance) * (timeInMillis - selectedTimeMillis) / step / 100
            } else {
                val step = (end - timeInMillis) / 100
                val minDistance = distance * 0.05F
                adjustedDistance = minDistance + (distance - minDistance) * (selectedTimeMillis - timeInMillis) / step / 100
            }
        }
        return adjustedDistance
    }

    /**
     * Looks up the zone id from the coordinates and needs selectedLocation to be non-null.
     */
    private fun resolveTimeZone(): TimeZone {
        val loc = selectedLocation!!
        return TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(loc.latitude, loc.longitude))
    }

    /**
     * Uses 12-hour or 24-hour form according to the device setting, and shows the time in the
     * location's zone.
     */
    private fun formatTime(calendar: Calendar?): String {
        if (calendar == null) return ""
        val pattern = if (!DateFormat.is24HourFormat(requireContext())) "hh:mm a" else "HH:mm"
        val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        dateFormat.timeZone = timeZone
        return dateFormat.format(calendar.time)
    }

    /**
     * Asks LocationFinder for a device fix. On a non-null fix, the point, zone and camera are
     * updated and all lines are redrawn. Does nothing until the map is ready.
     */
    private fun requestLocation() {
        if (googleMap == null) return
        val activity = requireActivity()
        val listener = object : LocationFinder.LocationListener {

            override fun onLocation(location: Location?) {
                if (location == null) return
                selectedLocation = LatLng(location.latitude, location.longitude)
                timeZone = resolveTimeZone()
                animateToSelection()
                updateLines(false)
            }
        }
        LocationFinder(activity, listener).checkLocationSettings3()
    }

    /**
     * Takes the host activity's current position if it has one, then makes sure selectedTime
     * exists. Called from onViewCreated, before the map is ready.
     */
    private fun loadInitialLocation() {
        val current = MainActivity.currentLatLng
        if (current != null) {
            selectedLocation = current
            timeZone = resolveTimeZone()
        }
        initTimeZoneCalendar()
    }

    /**
     * Decodes the sun and moon drawables, scales them to the marker size and makes the six tinted
     * variants; the decoded and scaled bitmaps are recycled after tinting. markerRadius is 0.6 of
     * the icon diagonal: a 48 px icon gives sqrt(2 × 48 × 48) = 67.88, times 0.6 is 40.7, rounded
     * to 41.
     */
    private fun loadBitmaps() {
        val size = resources.getDimensionPixelSize(DimenRes.marker_icon_size)
        val moonBitmap = BitmapFactory.decodeResource(resources, DrawableRes.ic_moon)
        val scaledMoon = Bitmap.createScaledBitmap(moonBitmap, size, size, false)
        moonBitmap.recycle()
        val sunBitmap = BitmapFactory.decodeResource(resources, DrawableRes.ic_sun)
        val scaledSun = Bitmap.createScaledBitmap(sunBitmap, size, size, false)
        sunBitmap.recycle()
        sunBitmapOn = tintBitmap(scaledSun, ColorRes.sun_current)
        sunBitmapOff = tintBitmap(scaledSun, ColorRes.sun_rise)
        sunBitmapMid = tintBitmap(scaledSun, ColorRes.sun_set)
        moonBitmapOn = tintBitmap(scaledMoon, ColorRes.moon_current)
        moonBitmapOff = tintBitmap(scaledMoon, ColorRes.moon_rise)
        moonBitmapMid = tintBitmap(scaledMoon, ColorRes.moon_set)
        scaledSun.recycle()
        scaledMoon.recycle()
        markerRadius = (sqrt((2 * size * size).toDouble()) * 0.6).roundToInt()
    }

    /**
     * Main entry point for a newly picked point. It clears every shape from the map, resets the
     * three data flags, resolves the zone and tries a one-result reverse geocode for the marker
     * title. On no result or an IO error it keeps the generic label. It then rebuilds the seek bar
     * range, re-applies the current progress to get selectedTimeMillis, redraws all lines and
     * moves the camera. Does nothing while googleMap is null.
     */
    private fun loadSunData(latLng: LatLng) {
        DebugLog.log("SunMoonPosFr1", "loadSunDirectionData1", "")
        val map = googleMap
        if (map == null) return
        DebugLog.log("SunMoonPosFr1", "loadSunDirectionData1", "not null")
        addressText = getString(StringIds.selected_location)
        // map.clear() drops every marker and line, so the Polyline and Marker fields point at
        // removed shapes until updateLines replaces them.
        map.clear()
        selectedLocation = latLng
        timeZone = resolveTimeZone()
        hasSunData = false
        hasMoonData = false
        hasSunriseData = false
        geocoder?.let { geo ->
            try {
                val location = selectedLocation!!
                val fromLocation = geo.getFromLocation(location.latitude, location.longitude, 1) ?: return@let
                if (fromLocation.size > 0) {
                    addressText = fromLocation[0].getAddressLine(0)
                }
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        addSelectionMarker()
        // updateTimeRange must come first, because it recomputes the rise, the set and the
        // dayStart that setSelectedProgress adds the progress to.
        updateTimeRange(1)
        DebugLog.log("SunMoonPosFr1", "loadSunDirectionData1", "progress" + seekBar.progress)
        setSelectedProgress(seekBar.progress, null)
        updateLines(false)
        animateToSelection()
    }

    /**
     * Centres the camera on the selection at zoom 12. The camera-idle callback that follows
     * redraws the lines at the new scale.
     */
    private fun animateToSelection() {
        val loc = selectedLocation ?: return
        val map = googleMap ?: return
        val update = CameraUpdateFactory.newLatLngZoom(loc, 12.0f)
        map.animateCamera(update)
    }

    /**
     * No results shows a toast, and a single result is loaded at once. Several results open a
     * single-choice list with nothing preselected; picking an entry closes the dialog and loads
     * that point.
     */
    private fun showAddresses(addresses: List<Address>, query: String) {
        if (addresses.isEmpty()) {
            Toast.makeText(requireContext(), resources.getString(StringIds.no_address_found), Toast.LENGTH_LONG).show()
            return
        }
        if (addresses.size == 1) {
            val address = addresses[0]
            loadSunData(LatLng(address.latitude, address.longitude))
            return
        }
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(StringIds.choose_address)
        builder.setSingleChoiceItems(AddressAdapter(requireActivity(), addresses), -1) { dialog, i ->
            val address = addresses[i]
            val latLng = LatLng(address.latitude, address.longitude)
            dialog.dismiss()
            loadSunData(latLng)
        }
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Both sensors send game-rate updates to the one listener. They are registered in onResume and
     * removed in onPause, so they run only while the fragment is resumed.
     */
    private fun registerSensors() {
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME)
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
    }

    private fun unregisterSensors() {
        sensorManager.unregisterListener(sensorListener)
    }

    /**
     * Redraws shapes from the current fields. With onlyCurrent true, only the selected-time marker
     * and line change, as when the seek bar moves; otherwise the set and rise lines and markers
     * are rebuilt too. Each step is gated by its has… flag, and the InfoPanel is refreshed at the
     * end.
     */
    private fun updateLines(onlyCurrent: Boolean) {
        Log.e("SunMoonPosFr1", "updateLines")
        val map = googleMap
        val loc = selectedLocation
        if (map == null || loc == null) return
        Log.e("SunMoonPosFr1", "updateLines1")

        val bounds = map.projection.visibleRegion.latLngBounds
        // Markers are placed through the screen projection, so nothing is drawn while the selected
        // point is outside the visible area. The next camera idle calls this method again.
        if (!bounds.contains(loc)) return

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Line length comes from a string preference, parsed as a double and passed to
        // GeoUtils.destinationPoint. A value that is not a number throws here.
        var radius = prefs.getString(getString(StringIds.pref_line_distance_key), getString(StringIds.pref_line_distance_default))!!.toDouble()

        // Length scaling applies only in sun mode, and only when a noon event was found.
        if (showCurrent && hasEventData) {
            radius = adjustDistance(radius)
        }
        Log.e("SunMoonPosFr1", "distanceCurrent:" + radius)

        // The current marker is removed before the onlyCurrent branch, so it is refreshed on both
        // paths.
        currentMarker?.remove()
        if (hasSunData) {
            val calendar = Calendar.getInstance()
            calendar.timeZone = timeZone
            calendar.setTimeInMillis(selectedTimeMillis)
            var iconRes = moonBitmapOn
            if (showCurrent) iconRes = sunBitmapOn
            currentMarker = createTimeMarker(sunAzimuth, radius, iconRes, StringIds.position_now, calendar)
        }

        // Fast path for seek bar moves: the rise and set shapes are left as they were.
        if (onlyCurrent) {
            sunLine?.apply { if (isVisible) remove() }
            sunLine = if (hasSunData) {
                var lineColor = ColorRes.sun_current
                if (!showCurrent) lineColor = ColorRes.moon_current
                drawMapLine(sunAzimuth, lineColor, radius, true)
            } else null

            infoPanel.refresh()
            return
        }

        moonLine?.apply { if (isVisible) remove() }
        Log.e("SunMoonPosFr1", "updateLines1:AzimuthSet" + moonAzimuth)
        // moonLine is the line toward the set event, in the sunset colour in sun mode and the
        // moonset colour in moon mode.
        moonLine = if (hasMoonData) {
            var lineColor = ColorRes.moon_set
            if (showCurrent) lineColor = ColorRes.sun_set
            drawMapLine(moonAzimuth, lineColor, radius, false)

        } else null

        moonMarker?.remove()
        if (hasMoonData) {
            val calendar = Calendar.getInstance()
            calendar.timeZone = timeZone
            // The set marker's time label comes from dayEnd, which updateTimeRange took from the
            // set time.
            calendar.setTimeInMillis(dayEnd)
            var iconRes = moonBitmapMid
            if (showCurrent) iconRes = sunBitmapMid
            val label = if (showCurrent) StringIds.sunset else StringIds.moonset
            moonMarker = createTimeMarker(moonAzimuth, radius, iconRes, label, calendar)
        }

        sunriseLine?.apply { if (isVisible) remove() }
        // sunriseLine and sunMarker show the rise event, with their time label taken from
        // dayStart.
        sunriseLine = if (hasSunriseData) {
            var lineColor = ColorRes.moon_rise
            if (showCurrent) lineColor = ColorRes.sun_rise
            drawMapLine(sunriseAzimuth, lineColor, radius, false)
        } else null

        sunMarker?.remove()
        if (hasSunriseData) {
            val calendar = Calendar.getInstance()
            calendar.timeZone = timeZone
            calendar.setTimeInMillis(dayStart)
            var iconRes = moonBitmapOff
            if (showCurrent) iconRes = sunBitmapOff
            val label = if (showCurrent) StringIds.sunrise else StringIds.moonrise
            sunMarker = createTimeMarker(sunriseAzimuth, radius, iconRes, label, calendar)
        }

        // The current line is drawn last, after the rise and set lines.
        sunLine?.apply { if (isVisible) remove() }
        sunLine = if (hasSunData) {
            var lineColor = ColorRes.sun_current
            if (!showCurrent) lineColor = ColorRes.moon_current
            drawMapLine(sunAzimuth, lineColor, radius, true)
        } else null

        infoPanel.refresh()
    }

    /**
     * Recomputes rise, set and azimuths for the selected date, then sets the seek bar window in
     * seconds. dayStart is the selected date at the rise hour and minute (00:00 without a rise).
     * dayEnd is that date at the set hour and minute (23:59 without a set). Example: rise 06:15
     * and set 19:45 give a max of 48 600, and a selected time of 12:00 gives progress 20 700.
     * source is only logged.
     */
    private fun updateTimeRange(source: Int) {
        val selected = selectedTime
        if (selected == null) return

        Log.e("SunMoonPosFr1", "updatetime:i$source")
        computeSunTimes(false)

        val calendar = Calendar.getInstance()
        calendar.setTimeZone(timeZone)
        calendar.setTimeInMillis(selected.timeInMillis)

        val location = selectedLocation!!
        Log.e("SunMoonPosFr1", "UpdateTimelatitude:" + location.latitude)
        Log.e("SunMoonPosFr1", "UpdateTimelongitude:" + location.longitude)

        val calendar1 = sunriseTime
        if (calendar1 != null) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE))
        } else {
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
        }
        dayStart = calendar.getTimeInMillis()
        Log.e("SunMoonPosFr1", "UpdateTimetimeZone:" + timeZone.id)
        Log.e("SunMoonPosFr1", "UpdateTimemCalendarUp:" + sunriseTime)

        val calendar2 = sunsetTime
        if (calendar2 != null) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar2.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, calendar2.get(Calendar.MINUTE))
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
        }
        dayEnd = calendar.getTimeInMillis()
        Log.e("SunMoonPosFr1", "UpdateTimemEnd:" + calendar.getTimeInMillis())
        // When the set clock time is earlier than the rise clock time, as for a moon that rises in
        // the evening, the calendar is advanced and dayEnd re-read so the window stays positive.
        if (dayStart > dayEnd) {
            calendar.add(5, 1)
            dayEnd = calendar.getTimeInMillis()
        }
        Log.e("SunMoonPosFr1", "UpdateTimemEnd:" + calendar.getTimeInMillis())

        val total = (dayEnd - dayStart) / 1000L
        Log.e("SunMoonPosFr1", "UpdateTimetotal:$total")
        seekBar.max = total.toInt()
        val progress = (selectedTimeMillis - dayStart) / 1000L
        Log.e("SunMoonPosFr1", "UpdateTimeprogress1:$progress")
        // Progress is capped at the maximum when the selected time lies after the window.
        val safe = if (progress <= total) progress else total
        seekBar.progress = safe.toInt()
    }

    /**
     * Fills the rise, set and noon calendars, the three azimuths and the has… flags for
     * showCurrent's body at selectedLocation. With onlySun false, rise and set are cleared and
     * taken fresh from the calculator; with true, the previous calendars are kept and only
     * re-dated. A zero time from the calculator means the event is absent, leaving its calendar
     * null and its flag false. Does nothing without a location and needs selectedTime.
     */
    private fun computeSunTimes(onlySun: Boolean) {
        val loc = selectedLocation ?: return
        if (showCurrent) {
            if (!onlySun) {
                sunsetTime = null
                sunriseTime = null
            }
            val y = selectedTime!!
            val sunTimes = sunCalculator.getSunTimes(y.timeInMillis, loc.latitude, loc.longitude)
            if (sunTimes.noon != 0L) {
                eventTime = Calendar.getInstance()
                eventTime!!.timeZone = timeZone
                eventTime!!.timeInMillis = sunTimes.noon
                hasEventData = true
            } else {
                eventTime = null
                hasEventData = false
            }
            // All three azimuths are taken here from the calculator's raw times, whether or not
            // those events exist.
            val riseAzim = sunCalculator.getEventSunPosition(sunTimes.sunrise, loc.latitude, loc.longitude).azimuth
            val setAzim = sunCalculator.getEventSunPosition(sunTimes.sunset, loc.latitude, loc.longitude).azimuth
            val currentAzim = sunCalculator.getEventSunPosition(selectedTimeMillis, loc.latitude, loc.longitude).azimuth
            try {
                if (!onlySun) {
                    if (sunTimes.sunset != 0L) {
                        sunsetTime = Calendar.getInstance()
                        sunsetTime!!.timeZone = timeZone
                        sunsetTime!!.timeInMillis = sunTimes.sunset
                    }
                    if (sunTimes.sunrise != 0L) {
                        sunriseTime = Calendar.getInstance()
                        sunriseTime!!.timeZone = timeZone
                        sunriseTime!!.timeInMillis = sunTimes.sunrise
                    }
                }

                // Rise and set calendars are moved onto the selected date's year, month and day
                // while keeping their clock time. A set that then falls before the rise is pushed
                // to the next day. Example: a rise of 20:10 and a set of 07:40 on the same date
                // become a set of 07:40 on the following day.
                val tempSunrise = sunriseTime
                if (tempSunrise != null) {
                    tempSunrise[Calendar.YEAR] = y[Calendar.YEAR]
                    tempSunrise[Calendar.MONTH] = y[Calendar.MONTH]
                    tempSunrise[Calendar.DAY_OF_MONTH] = y[Calendar.DAY_OF_MONTH]
                }
                val tempSunset = sunsetTime
                if (tempSunset != null) {
                    tempSunset[Calendar.YEAR] = y[Calendar.YEAR]
                    tempSunset[Calendar.MONTH] = y[Calendar.MONTH]
                    tempSunset[Calendar.DAY_OF_MONTH] = y[Calendar.DAY_OF_MONTH]
                    if (sunriseTime != null) {
                        if (tempSunset.timeInMillis < sunriseTime!!.timeInMillis) {
                            tempSunset.add(Calendar.DAY_OF_MONTH, 1)
                        }
                    }
                }
                hasSunData = true
                // π is added before conversion, turning the calculator's azimuth by half a turn
                // into the bearing used for the map lines and the panel. The current azimuth uses
                // selectedTimeMillis.
                sunAzimuth = GeoUtils.toDegrees(currentAzim + PI)
                // The set and rise flags follow whether their calendar exists, and a failed
                // conversion clears the flag.
                hasMoonData = sunsetTime != null
                if (hasMoonData) {
                    try {
                        moonAzimuth = GeoUtils.toDegrees(setAzim + PI)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        hasMoonData = false
                    }
                }
                hasSunriseData = sunriseTime != null
                if (hasSunriseData) {
                    try {
                        sunriseAzimuth = GeoUtils.toDegrees(riseAzim + PI)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        hasSunriseData = false
                    }
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                Log.d("SunMoonPosFr1", "Failed calculate")
            }
        } else {
            // Moon branch: there is no noon event, so eventTime is cleared and updateLines does
            // not scale line lengths.
            eventTime = null
            hasEventData = false
            val y = selectedTime!!
            // getNightTimes takes the selected calendar itself. The azimuths below come from
            // getNightPosition at the current, set and rise instants.
            val sunPos = sunCalculator.getNightTimes(y, loc.latitude, loc.longitude)
            if (!onlySun) {
                sunsetTime = null
                sunriseTime = null
            }
            try {
                if (!onlySun) {
                    if (sunPos.set != 0L) {
                        sunsetTime = Calendar.getInstance()
                        sunsetTime!!.setTimeZone(timeZone)
                        sunsetTime!!.setTimeInMillis(sunPos.set)
                    }
                    if (sunPos.rise != 0L) {
                        sunriseTime = Calendar.getInstance()
                        sunriseTime!!.setTimeZone(timeZone)
                        sunriseTime!!.setTimeInMillis(sunPos.rise)
                    }
                }
                val calendar5 = sunriseTime
                if (calendar5 != null) {
                    calendar5.set(Calendar.YEAR, y.get(Calendar.YEAR))
                    calendar5.set(Calendar.MONTH, y.get(Calendar.MONTH))
                    calendar5.set(Calendar.DAY_OF_MONTH, y.get(Calendar.DAY_OF_MONTH))
                }
                val calendar6 = sunsetTime
                if (calendar6 != null) {
                    calendar6.set(Calendar.YEAR, y.get(Calendar.YEAR))
                    calendar6.set(Calendar.MONTH, y.get(Calendar.MONTH))
                    calendar6.set(Calendar.DAY_OF_MONTH, y.get(Calendar.DAY_OF_MONTH))
                    if (sunriseTime != null) {
                        if (calendar6.getTimeInMillis() < sunriseTime!!.getTimeInMillis()) {
                            calendar6.add(Calendar.DATE, 1)
                        }
                    }
                }
                hasSunData = true
                // Unlike the sun branch, the set and rise azimuths here are taken from the
                // re-dated calendars, after any one-day shift.
                sunAzimuth = GeoUtils.toDegrees(sunCalculator.getNightPosition(selectedTimeMillis, loc.latitude, loc.longitude).azimuth + PI)
                hasMoonData = sunsetTime != null
                if (hasMoonData) {
                    try {
                        moonAzimuth = GeoUtils.toDegrees(sunCalculator.getNightPosition(sunsetTime!!.getTimeInMillis(), loc.latitude, loc.longitude).azimuth + PI)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        hasMoonData = false
                    }
                }
                hasSunriseData = sunriseTime != null
                if (hasSunriseData) {
                    try {
                        sunriseAzimuth = GeoUtils.toDegrees(sunCalculator.getNightPosition(sunriseTime!!.getTimeInMillis(), loc.latitude, loc.longitude).azimuth + PI)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        hasSunriseData = false
                    }
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                Log.d("SunMoonPosFr1", "Failed calculate")
            }
        }
    }



    /**
     * Maps a seek bar position back to a time: dayStart plus progress seconds. Example: dayStart
     * 06:15 and progress 20 700 give 12:00. updateTimeRange then recomputes the body's data for
     * that time, and only the current marker and line are redrawn. The calendar parameter is
     * reused if given; otherwise a new one is made.
     */
    private fun setSelectedProgress(progress: Int, calendar: Calendar?) {
        val calendarr = calendar ?: Calendar.getInstance()
        calendarr.timeZone = timeZone
        calendarr.timeInMillis = dayStart
        calendarr.add(Calendar.SECOND, progress)
        selectedTimeMillis = calendarr.timeInMillis
        // updateTimeRange writes progress back to the bar. The bar listener ignores changes not
        // made by the user, so this does not recurse.
        updateTimeRange(3)
        if (selectedLocation != null) {
            infoPanel.refresh()
        }
        updateLines(true)
    }

    /**
     * Redraws everything when the camera stops, since marker offsets depend on the screen
     * projection and updateLines skips points that were off-screen.
     */
    override fun onCameraIdle() {
        if (selectedLocation != null) {
            updateLines(false)
        }
    }

    /**
     * Header above the seek bar, showing the selected time and its azimuth, tinted for the body on
     * display. It looks up its views in rootView, so it must be built after onCreateView has
     * inflated it.
     */
    inner class InfoPanel {
        private val infoLayout: LinearLayout = rootView!!.findViewById(ResourceIds.info_panel)!!
        private val titleText: TextView = rootView!!.findViewById(ResourceIds.info_title)!!
        private val valueText: TextView = rootView!!.findViewById(ResourceIds.info_value)!!

        private val nightItem = NightItem()
        private val dayItem = DayItem()

        private fun getColor(colorId: Int): Int {
            return ContextCompat.getColor(requireContext(), colorId)
        }

        /**
         * Same 12/24-hour rule and zone as formatTime.
         */
        private fun formatClock(calendar: Calendar?): String {
            if (calendar == null) return ""
            val pattern = if (!DateFormat.is24HourFormat(requireContext())) "hh:mm a" else "HH:mm"
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            dateFormat.timeZone = timeZone
            return dateFormat.format(calendar.time)
        }

        /**
         * Writes two two-line texts: the title with the clock, then the azimuth label with
         * sunAzimuth rounded to whole degrees and a degree sign. NightItem, with the sun_current
         * colours, is used while showCurrent is true, and DayItem, with the moon_current colours,
         * otherwise. The same bar colour tints the title background and the seek bar thumb and
         * track.
         */
        fun refresh() {
            val item = if (showCurrent) nightItem else dayItem
            val calendar = Calendar.getInstance()
            calendar.timeZone = timeZone
            calendar.setTimeInMillis(selectedTimeMillis)
            titleText.text = ("\n                " + item.getTitle() + "\n                " + formatClock(calendar) +
                    "\n                ").trimIndent()
            titleText.setTextColor(item.getBarColor())
            valueText.text = ("\n                " + item.getSubtitle() + "\n                " + String.format("%.0f", sunAzimuth) +
                    "°\n                ").trimIndent()
            valueText.setTextColor(item.getTextColor())
            applyTint(titleText.background, item.getBarColor())
            applyTint(seekBar.thumb, item.getBarColor())
            applyTint(seekBar.progressDrawable, item.getBarColor())
            applyTint(valueText.background, item.getTextColor())
            infoLayout.visibility = View.VISIBLE
        }

        /**
         * Holds the fixed title, subtitle and two colours for one mode. Subclasses fill them once
         * in init.
         */
        private abstract inner class InfoItem {
            private var title: String? = null
            private var subtitle: String? = null
            private var barColor: Int = 0
            private var textColor: Int = 0

            fun getSubtitle(): String? {
                return subtitle
            }

            fun getTextColor(): Int {
                return textColor
            }

            fun getBarColor(): Int {
                return barColor
            }

            fun getTitle(): String? {
                return title
            }

            fun setSubtitle(subtitle: String?) {
                this.subtitle = subtitle
            }

            fun setTextColor(textColor: Int) {
                this.textColor = textColor
            }

            fun setBarColor(barColor: Int) {
                this.barColor = barColor
            }

            fun setTitle(title: String?) {
                this.title = title
            }
        }

        private inner class DayItem : InfoItem() {
            init {
                setTitle(getString(StringIds.position_now))
                setSubtitle(getString(StringIds.azimuth))
                setBarColor(getColor(ColorRes.moon_current))
                setTextColor(getColor(ColorRes.moon_current))
            }
        }

        private inner class NightItem : InfoItem() {
            init {
                setTitle(getString(StringIds.position_now))
                setSubtitle(getString(StringIds.azimuth))
                setBarColor(getColor(ColorRes.sun_current))
                setTextColor(getColor(ColorRes.sun_current))
            }
        }
    }

    /**
     * Three buttons share this handler. The sun/moon toggle flips showCurrent, changes the icon
     * and tint, recomputes the range for the other body and redraws all shapes. The map-type
     * button opens a menu, and an item that matches none of the four types is not consumed. The
     * compass button switches between COMPAS and MAP, and returning to COMPAS also turns the map
     * back to north.
     */
    override fun onClick(view: View) {
        if (view.id == ResourceIds.sun_moon_toggle) {
            showCurrent = !showCurrent
            var iconRes = DrawableRes.ic_moon
            if (showCurrent) iconRes = DrawableRes.ic_sun
            val tintColor = if (showCurrent) ColorRes.sun_current else ColorRes.moon_current
            toggleButton.setImageResource(iconRes)
            toggleButton.setColorFilter(ContextCompat.getColor(requireContext(), tintColor))
            // updateTimeRange recalculates rise and set, so the seek bar window changes with the
            // body shown.
            updateTimeRange(4)
            updateLines(false)
        } else if (view.id == ResourceIds.map_type_button) {
            val popup = PopupMenu(requireContext(), view)
            popup.inflate(MenuRes.map_types)
            popup.setOnMenuItemClickListener { item: MenuItem? ->
                var mapType = -1
                val id = item!!.itemId
                if (id == ResourceIds.map_type_satellite) {
                    mapType = GoogleMap.MAP_TYPE_SATELLITE
                } else if (id == ResourceIds.map_type_normal) {
                    mapType = GoogleMap.MAP_TYPE_NORMAL
                } else if (id == ResourceIds.map_type_hybrid) {
                    mapType = GoogleMap.MAP_TYPE_HYBRID
                } else if (id == ResourceIds.map_type_terrain) {
                    mapType = GoogleMap.MAP_TYPE_TERRAIN
                }
                if (mapType >= 0) {
                    setMapType(mapType)
                    true
                } else false
            }
            popup.show()
        } else if (view.id == ResourceIds.compass_button) {
            viewMode = if (viewMode == ViewMode.COMPAS) ViewMode.MAP else ViewMode.COMPAS
            updateCompassButton()
            updateRotateGesture()
            if (viewMode == ViewMode.COMPAS) {
                val map = googleMap!!
                val position = CameraPosition.builder(map.cameraPosition).bearing(0.0f).build()
                map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
            }
        }
    }

    /**
     * Registers for results under the key sky_command_key_smp. A result with location_changed true
     * takes the host's current position. In either case, date_long sets a new date while keeping
     * the selected hour and minute when selectedTime exists, and the data is reloaded if a point
     * is known. The geocoder is created here, before any view or map work.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        parentFragmentManager.setFragmentResultListener("sky_command_key_smp", this) { _, bundle: Bundle ->
            if (bundle.getBoolean("location_changed")) {
                Log.d("SunMoonPosFr1", "onCreate:true")
                val currentLatLng = MainActivity.currentLatLng
                if (currentLatLng != null) {
                    selectedLocation = currentLatLng
                    timeZone = resolveTimeZone()
                }
            } else {
                Log.d("SunMoonPosFr1", "onCreate:false")
            }
            val dateMillis = bundle.getLong("date_long")
            Log.d("SunMoonPosFr1", "onCreate:date::" + dateMillis)
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(dateMillis)
            selectedDate = calendar.time
            val tempCalendar = selectedTime
            if (tempCalendar != null) {
                val hour = tempCalendar.get(Calendar.HOUR_OF_DAY)
                val minute = tempCalendar.get(Calendar.MINUTE)
                // Hour and minute are read before the date is replaced and written back
                // afterwards, so only the day moves. Example: 15:30 on one day, given a new date
                // of the 20th, becomes 15:30 on the 20th.
                tempCalendar.timeInMillis = calendar.timeInMillis
                tempCalendar.set(Calendar.HOUR_OF_DAY, hour)
                tempCalendar.set(Calendar.MINUTE, minute)
                selectedTimeMillis = tempCalendar.timeInMillis
                // eventTime is cleared so that no stale noon is used before computeSunTimes runs
                // again.
                eventTime = null
            }
            selectedLocation?.let { loadSunData(it) }
        }
        geocoder = Geocoder(requireContext(), Locale.getDefault())
    }

    /**
     * Builds the view once; a later call returns the cached view without rewiring listeners. Views
     * and bitmaps are set up here, and the map is created as a child fragment whose readiness
     * arrives later through onMapReady.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView?.let { return it }
        DebugLog.log("ACTIONFLOW123", "SunMoonPosFr1", "onCreateView")
        val view = inflater.inflate(LayoutRes.fragment_sun_moon_position, container, false)
        rootView = view
        toggleButton = view.findViewById(ResourceIds.sun_moon_toggle)!!
        mapTypeButton = view.findViewById(ResourceIds.map_type_button)!!
        compassButton = view.findViewById(ResourceIds.compass_button)!!
        seekBar = view.findViewById(ResourceIds.time_seek_bar)!!
        scrollView = view.findViewById(ResourceIds.scroll_view)!!
        mapTypeButton.setOnClickListener(this)
        toggleButton.setOnClickListener(this)
        compassButton.setOnClickListener(this)
        rangeEnd = Date().time + 3 * 86400000L
        view.findViewById<View>(ResourceIds.sun_position_button)!!.setOnClickListener {
            val i = Intent(requireActivity(), SunPositionActivity::class.java)
            val location = selectedLocation ?: return@setOnClickListener
            i.putExtra("latitude", location.latitude)
            i.putExtra("longitude", location.longitude)
            startActivity(i)
        }
        setupSearch()
        infoPanel = InfoPanel()
        loadBitmaps()
        // Only user drags change the selected time. Progress set by updateTimeRange arrives with
        // fromUser false and is ignored.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    setSelectedProgress(progress, null)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        DebugLog.log("SunMoonPosFr1", "onCreateView", "")
        val fragment = SupportMapFragment.newInstance()
        childFragmentManager.beginTransaction().replace(ResourceIds.map_container, fragment).commit()
        fragment.getMapAsync(this)
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Touch overlay over the map. While a finger is down or moving, the scroll view is told
        // not to intercept, so drags pan the map, and false is returned so the events still reach
        // the map. On lift, interception is allowed again. Each touch also stops the host's
        // swipe-refresh indicator, which needs the host to be MainActivity.
        view.findViewById<View>(ResourceIds.map_touch_overlay)!!.setOnTouchListener { v1: View?, ev: MotionEvent ->
            val activity = requireContext() as MainActivity
            activity.swipeRefresh.isRefreshing = false
            when (ev.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }
                MotionEvent.ACTION_UP -> {
                    scrollView.requestDisallowInterceptTouchEvent(false)
                    true
                }
                else -> true
            }
        }
        // Touches elsewhere in the fragment stop the refresh indicator and are consumed.
        view.setOnTouchListener { _: View?, _: MotionEvent? ->
            val activity = requireContext() as MainActivity
            activity.swipeRefresh.isRefreshing = false
            true
        }
        return view
    }

    override fun onMapLongClick(latLng: LatLng) {
        loadSunData(latLng)
    }

    /**
     * Stores the map and registers this fragment's listeners. It then sets hybrid tiles, a 400 px
     * top padding that moves the map's controls and camera centre down, tap-to-toggle info
     * windows, and the my-location layer only when permission is held. If a point is already
     * known, its data is loaded at once.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        DebugLog.log("SunMoonPosFr1", "onMapReady", "onMapReady" + googleMap)
        this.googleMap = googleMap
        googleMap.setOnMapLongClickListener(this)
        googleMap.setOnCameraIdleListener(this)
        setMapType(GoogleMap.MAP_TYPE_HYBRID)
        googleMap.setPadding(0, 400, 0, 0)
        // Tapping a marker opens its info window, and tapping the open one closes it. Returning
        // true makes the map skip its default click handling.
        googleMap.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { marker: Marker? ->
            val selected = selectedMarker
            if (selected != null) {
                selected.hideInfoWindow()
                if (selectedMarker == marker) {
                    selectedMarker = null
                    return@OnMarkerClickListener true
                }
            }
            marker!!.showInfoWindow()
            selectedMarker = marker
            true
        })
        googleMap.getUiSettings().setMyLocationButtonEnabled(false)
        googleMap.isMyLocationEnabled = PermissionHelper().hasLocationPermission(requireContext())
        googleMap.setOnMyLocationButtonClickListener(this)
        googleMap.getUiSettings().setCompassEnabled(false)
        val location = selectedLocation
        if (location != null) {
            loadSunData(location)
        }
    }

    /**
     * Returns true so the map does not move on its own; the fix from requestLocation moves the
     * camera instead. The map is cleared first, so shapes reappear only when the fix arrives.
     */
    override fun onMyLocationButtonClick(): Boolean {
        addressText = getString(StringIds.my_location)
        googleMap!!.clear()
        requestLocation()
        return true
    }

    /**
     * Pairs with registerSensors in onResume.
     */
    override fun onPause() {
        super.onPause()
        unregisterSensors()
    }

    /**
     * Sets an SRC_ATOP colour filter using a colour value, not a resource id. mutate() is called
     * first so the filter targets this drawable's own state, not state shared with other drawables
     * from the same resource.
     */
    private fun applyTint(dr: Drawable, color: Int) {
        val wrapped: Drawable = dr
        wrapped.mutate()
        wrapped.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    }

    /**
     * Default pin at the selected point, titled with the geocoded address or a generic label.
     * Called right after map.clear() in loadSunData.
     */
    private fun addSelectionMarker() {
        val map = googleMap ?: return
        val loc = selectedLocation ?: return
        map.addMarker(MarkerOptions().position(loc).title(addressText ?: getString(StringIds.selected_location)).icon(BitmapDescriptorFactory.defaultMarker()))
    }

    /**
     * On submit, a search starts only when the network is available; otherwise a snackbar reports
     * the missing connection. Both paths return false, so the search view keeps its default
     * handling.
     */
    private fun setupSearch() {
        val searchView = rootView!!.findViewById<SearchView>(ResourceIds.search_view)!!
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (!WeatherUtilities.isNetworkAvailable(requireActivity())) {
                    Snackbar.make(requireActivity().findViewById<View>(android.R.id.content)!!,
                        getString(StringIds.no_internet_connection), Snackbar.LENGTH_LONG)
                        .setActionTextColor(ContextCompat.getColor(requireActivity(), ColorRes.snackbar_action)).show()
                    return false
                }
                val callback = SearchCallback(this@SunMoonFragment, query)
                AddressSearcher(requireActivity(), query, callback).search()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
    }

    /**
     * Inactive colour and unselected state in COMPAS mode; accent colour and selected state in MAP
     * mode. The background is mutated before its filter is set.
     */
    private fun updateCompassButton() {
        val accentColor = ThemeHelper.getAccentColor(requireContext())
        val iconColor = ContextCompat.getColor(requireContext(), ColorRes.compass_inactive)
        val background = compassButton.background
        background.mutate()

        if (viewMode == ViewMode.COMPAS) {
            background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.SRC_ATOP)
            compassButton.isSelected = false
            compassButton.setTextColor(iconColor)
        } else {
            background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(accentColor, BlendModeCompat.SRC_ATOP)
            compassButton.isSelected = true
            compassButton.setTextColor(accentColor)
        }
    }

    /**
     * Users may rotate the map by hand only in COMPAS mode, since in MAP mode the bearing comes
     * from the sensors.
     */
    private fun updateRotateGesture() {
        if (viewMode == ViewMode.COMPAS) {
            googleMap?.uiSettings?.isRotateGesturesEnabled = true
        } else {
            googleMap?.uiSettings?.isRotateGesturesEnabled = false
        }
    }

    /**
     * Applies the map type and shows its label on the button. An unknown type changes the map but
     * leaves the label as it was.
     */
    private fun setMapType(mapType: Int) {
        val map = googleMap ?: return
        map.mapType = mapType
        var label = 0
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> label = StringIds.map_normal
            GoogleMap.MAP_TYPE_SATELLITE -> label = StringIds.map_satellite
            GoogleMap.MAP_TYPE_TERRAIN -> label = StringIds.map_terrain
            GoogleMap.MAP_TYPE_HYBRID -> label = StringIds.map_hybrid
        }
        if (label != 0) {
            mapTypeButton.setText(label)
        }
    }

    /**
     * The compass button style is refreshed, and the sensors are registered here and removed in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        updateCompassButton()
        registerSensors()
    }

    /**
     * Creates selectedTime once, at the current instant in the location's zone, and seeds
     * selectedTimeMillis; later calls leave it alone.
     */
    private fun initTimeZoneCalendar() {
        if (selectedTime == null) {
            selectedTime = Calendar.getInstance()
            selectedTime!!.timeZone = timeZone
            selectedTimeMillis = selectedTime!!.timeInMillis
        }
    }

    /**
     * Loads the initial point once the view exists. Work that needs the map waits for onMapReady.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadInitialLocation()
    }

    /**
     * Camera behaviour chosen by the compass button.
     */
    private enum class ViewMode {
        COMPAS,
        MAP
    }

}

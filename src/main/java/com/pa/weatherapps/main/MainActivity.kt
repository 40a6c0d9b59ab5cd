/*
 * Controls the main screen. It reads the selected place from user_data and asks
 * CompleteForecastHelper for that place's forecast. The answer is pushed into the pages that
 * already have views, and pages built later pull it through getForecastData. Every place change
 * goes through onLocationSelected, which stores the choice and reloads; the device position
 * arrives from a WorkManager job and a picked spot from the picker's activity result. Shared state
 * sits in the companion object, where the pages and the notification code read it.
 */
package com.pa.weatherapps.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.astro.TimeZoneLookup
import app.data.CompleteForecast
import app.drone.DroneFragment
import app.drone.HourlyForecastFragment
import app.drone.NowForecastFragment
import app.drone.WeekForecastFragment
import app.sunmoon.SkyDateFragment
import app.database.WeatherDatabase
import app.log.AppPrefs
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.ResourceIds2
import app.showcase.ShowcasePresenter
import app.ui.SavedLocationsAdapter
import app.ui.WeatherPagerAdapter
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.CountryCodeLocator
import com.pa.weatherapps.helpers.PermissionHelper
import com.pa.weatherapps.gear_database.GearDatabaseActivity
import com.pa.weatherapps.service.MyLocationWorker2
import com.pa.weatherapps.activity.AlmanacActivity
import com.pa.weatherapps.calculators.CalculatorsActivity
import com.pa.weatherapps.inspire.InspireMainActivity
import com.pa.weatherapps.mileage.MileageActivity
import com.pa.weatherapps.moreapps.MoreAppsActivity
import com.pa.weatherapps.session.SessionsManagerActivity

/**
 * Main screen: the selected place in the toolbar (a tap opens the location picker), the forecast
 * pages in a ViewPager2 under a SwipeRefreshLayout, and the menu of the screens nothing else opens.
 */
class MainActivity : AppCompatActivity(), ShowcasePresenter.ShowcaseCallback,
    SavedLocationsAdapter.LocationCallback2 {

    /**
     * The static fields outlive any one activity instance, so a recreated screen sees the last
     * place and type until loadSelectedLocation refreshes them.
     */
    companion object {
        /** The selected place, read by the pages; null until a saved place is loaded. */
        @JvmField
        var currentLatLng: LatLng? = null

        /** Index into the photographer types, from user_data.photographer_types. */
        @JvmStatic
        var photographerTypeId: Int = 0

        /** "Not" while the main screen is in front: NotificationHelper then posts nothing. */
        @JvmField
        var appState: String? = null

        /** Request code of PickLocationActivity, started by MainDialogs' location picker. */
        const val PICK_LOCATION_REQUEST = 1
    }

    /**
     * Public, because the pages reach it when they are created.
     */
    lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var toolbar: Toolbar
    private lateinit var pagerAdapter: WeatherPagerAdapter
    /**
     * Null before the first successful load and again after a failed one.
     */
    private var forecastData: CompleteForecast? = null
    private var locationName: String = ""

    fun getForecastData(): CompleteForecast? = forecastData

    fun getLocationName(): String = locationName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_main)
        // The light-pollution map's tiles load through Universal Image Loader, set up once here.
        if (!ImageLoader.getInstance().isInited) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(applicationContext))
        // A placeholder title until a saved place is read.
        locationName = getString(ResourceIds2.location_placeholder)

        toolbar = findViewById<Toolbar>(ResourceIds.toolbar)!!
        setSupportActionBar(toolbar)
        // Each tap builds a fresh MainDialogs, and this activity is passed as the callback for the
        // chosen place.
        toolbar.setOnClickListener { MainDialogs(this).showLocationPicker(this) }

        // The pages read swipeRefresh when they are created, so it is set before the pager.
        swipeRefresh = findViewById<SwipeRefreshLayout>(ResourceIds.swipe_refresh)!!
        // Pull-to-refresh reloads the same selected place from the database.
        swipeRefresh.setOnRefreshListener { loadSelectedLocation() }

        // Starts before the pager exists. If the answer arrives while pagerAdapter is still unset,
        // showForecast keeps it and returns, and the pages pull it later.
        loadSelectedLocation()

        pagerAdapter = WeatherPagerAdapter(this)
        pagerAdapter.setFragments(buildPages())
        val pager = findViewById<ViewPager2>(ResourceIds.view_pager)!!
        pager.adapter = pagerAdapter
        // Runs after the pager is set up, because a found position may call onLocationSelected.
        loadDeviceLocation()

        // RatingDialog counts the sessions itself and shows from the sixth one.
        MainDialogs(this).showRatingDialog()
    }

    /**
     * The forecast pages, one line each, in the order they show; once the display settings have saved
     * the user's tabs, in their saved order (pref_tabs_list_key) and selection (pref_tabs_key), whose
     * keys (R.array.y) are the positions in this default order.
     */
    private fun buildPages(): ArrayList<ScrollableFragment> {
        // The pages are built in the default order, whose positions are the R.array.y keys. All
        // five are created even if some are later filtered out.
        val pages = ArrayList<ScrollableFragment>()
        pages.add(NowForecastFragment.newInstance())
        pages.add(HourlyForecastFragment.newInstance())
        pages.add(WeekForecastFragment.newInstance())
        pages.add(DroneFragment.newInstance())
        pages.add(SkyDateFragment.newInstance())
        // Without saved tabs, the five default pages show in order.
        if (!AppPrefs(this).isUserTabsEnabled) return pages
        val keys = resources.getStringArray(R.array.y).toList()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The saved order is a JSON list of keys; an absent value gives null.
        val order: List<String>? = Gson().fromJson(prefs.getString(getString(ResourceIds2.pref_tabs_list_key), null),
            object : TypeToken<List<String>>() {}.type)
        // With no saved selection, every key is shown.
        val shown = prefs.getStringSet(getString(ResourceIds2.pref_tabs_key), null) ?: keys.toSet()
        // Example with keys "0".."4": saved order ["2","0","1","3","4"] and shown {"0","2"} give
        // Week, then Now. Saved keys that are not in R.array.y are dropped.
        return (if (order.isNullOrEmpty()) keys else order).filter { it in shown && it in keys }
            .mapTo(ArrayList()) { pages[keys.indexOf(it)] }
    }

    /**
     * The device's place: with the location permission, MyLocationWorker2 finds it and it is saved as
     * place 0 the way LiveLocationFetcher saves it (name, zone, country code); it shows while the user
     * has chosen no other place.
     */
    private fun loadDeviceLocation() {
        // Without the permission nothing is fetched, and the stored places stay as they are.
        if (!PermissionHelper().hasLocationPermission(this)) return
        val request = OneTimeWorkRequest.Builder(MyLocationWorker2::class.java).build()
        val workManager = WorkManager.getInstance(applicationContext)
        workManager.enqueue(request)
        // The observer is tied to this activity's lifecycle and sees every state change of the
        // job.
        workManager.getWorkInfoByIdLiveData(request.id).observe(this) { workInfo ->
            if (workInfo?.state != WorkInfo.State.SUCCEEDED) return@observe
            // A value missing from the worker's output reads as 200.0, outside the valid
            // coordinate ranges.
            val latitude = workInfo.outputData.getDouble("LOCATION_LATITUDE", 200.0)
            val longitude = workInfo.outputData.getDouble("LOCATION_LONGITUDE", 200.0)
            // The database writes and the zone look-up run on a plain thread, off the main thread.
            Thread {
                val database = WeatherDatabase(this)
                // The device position is always stored under place id 0.
                database.saveLocation(0, latitude, longitude, workInfo.outputData.getString("LOCATION_NAME") ?: "",
                    TimeZoneLookup.getTimeZoneId(latitude, longitude))
                database.updateLocationName(0, workInfo.outputData.getString("LOCATION_COUNTRY_CODE") ?: "", "")
                val userData = database.getUserDataCursor()
                val column = userData.getColumnIndexOrThrow("location_id")
                // The last user_data row holds the current choice; no rows or a null location_id
                // count as 0.
                val chosen = if (userData.moveToLast() && !userData.isNull(column)) userData.getInt(column) else 0
                userData.close()
                database.close()
                // Switches only when the user has chosen no other place, and goes back to the main
                // thread because onLocationSelected touches views.
                if (chosen == 0) runOnUiThread { onLocationSelected(0) }
            }.start()
        }
    }

    /** Reads the photographer type and the selected place from user_data and shows the place. */
    private fun loadSelectedLocation() {
        // Queries run on the calling thread, which is the main thread from onCreate, the refresh
        // gesture and onLocationSelected.
        val database = WeatherDatabase(this)
        val userData = database.getUserDataCursor()
        // −1 means no place is chosen; it stays so when user_data is empty or location_id is null.
        var locationId = -1
        var country = ""
        var timezone: String? = null
        if (userData.moveToLast()) {
            val types = userData.getString(userData.getColumnIndexOrThrow("photographer_types"))
            // A value that is not a plain integer, such as "1,3", gives type 0.
            photographerTypeId = types?.toIntOrNull() ?: 0
            if (!userData.isNull(userData.getColumnIndexOrThrow("location_id"))) {
                locationId = userData.getInt(userData.getColumnIndexOrThrow("location_id"))
            }
        }
        userData.close()
        if (locationId != -1) {
            val location = database.getLocationCursor(locationId)
            if (location.moveToFirst()) {
                currentLatLng = LatLng(
                    location.getDouble(location.getColumnIndexOrThrow("latitude")),
                    location.getDouble(location.getColumnIndexOrThrow("longitude"))
                )
                locationName = location.getString(location.getColumnIndexOrThrow("location_name"))
                timezone = location.getString(location.getColumnIndexOrThrow("timezone"))
                // A null country code becomes an empty string.
                country = location.getString(location.getColumnIndexOrThrow("country_code")) ?: ""
            }
            location.close()
        }
        database.close()
        // The title is set even when no place was found, so it shows the previous or placeholder
        // name.
        title = locationName
        val latLng = currentLatLng
        // With no place there is nothing to load, so the spinner stops and the pages keep what
        // they show.
        if (locationId == -1 || latLng == null) {
            swipeRefresh.isRefreshing = false
            return
        }
        swipeRefresh.isRefreshing = true
        // A place saved without a zone uses the device's default zone.
        CompleteForecastHelper(this, locationId, latLng, country, timezone ?: java.util.TimeZone.getDefault().id,
            object : CompleteForecastHelper.ForecastHelperCallback {
                // The callback thread is not fixed, so views are changed only through
                // runOnUiThread. A null result just stops the spinner.
                override fun onSuccess(myCompleteForecast: CompleteForecast?) = runOnUiThread {
                    swipeRefresh.isRefreshing = false
                    if (myCompleteForecast != null) showForecast(myCompleteForecast)
                }

                // The pages still hold the last place's forecast: they are hidden until a load succeeds.
                override fun onError(errorCode: Int, error: String) = runOnUiThread {
                    swipeRefresh.isRefreshing = false
                    forecastData = null
                    findViewById<View>(ResourceIds.view_pager).visibility = View.INVISIBLE
                    Snackbar.make(swipeRefresh, error, Snackbar.LENGTH_LONG).show()
                }
            }).startLoading()
    }

    /** Keeps the loaded forecast for the pages that pull it and pushes it to the pages built so far. */
    private fun showForecast(forecast: CompleteForecast) {
        forecastData = forecast
        val pager = findViewById<ViewPager2>(ResourceIds.view_pager)
        // Undoes the INVISIBLE set by a failed load.
        pager.visibility = View.VISIBLE
        // From the first place shown the five pages stay built, so each is first built with a place and a
        // late answer (the Sky page's aurora) never reaches a dropped page.
        pager.offscreenPageLimit = 4
        // An answer can arrive before onCreate has built the adapter. The forecast is already
        // kept, and the pages pull it when they are built.
        if (!::pagerAdapter.isInitialized) return
        for (position in 0 until pagerAdapter.itemCount) {
            val page = pagerAdapter.getFragment(position)
            // Pages that have no view yet are skipped; they read getForecastData when they are
            // created.
            if (page.view == null) continue
            when (page) {
                is NowForecastFragment -> page.bindForecast(locationName, forecast)
                is HourlyForecastFragment -> page.updateWeather(forecast)
                is WeekForecastFragment -> page.showWeather(forecast, locationName)
                is DroneFragment -> page.showForecast(forecast, locationName)
                is SkyDateFragment -> page.updateData()
            }
        }
    }

    /**
     * The choice is stored first, so loadSelectedLocation reads it back from user_data.
     */
    override fun onLocationSelected(locationId: Int) {
        val database = WeatherDatabase(this)
        database.saveUserLocation(locationId.toLong())
        database.close()
        loadSelectedLocation()
    }

    /**
     * Only the title and the cached name change; the forecast is not reloaded.
     */
    override fun onNameChanged(locationName: String, locationType: Boolean, adapterPosition: Int) {
        // locationType is true when the renamed place is the selected one.
        if (locationType) {
            this.locationName = locationName
            title = locationName
        }
    }

    override fun onHidden(id: Int) {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data from the picker started under PICK_LOCATION_REQUEST is
        // handled here.
        if (requestCode == PICK_LOCATION_REQUEST && resultCode == RESULT_OK && data != null) {
            // Missing coordinates read as 0.0; the name may be null and is saved as it is.
            val latitude = data.getDoubleExtra("latitude", 0.0)
            val longitude = data.getDoubleExtra("longitude", 0.0)
            val name = data.getStringExtra("location_name")
            // The place is saved with its own zone and the country code of the device's reverse
            // geocoding, off the main thread as the sessions screen looks it up; without a code it
            // is not added.
            Thread {
                CountryCodeLocator(this, latitude, longitude, object : CountryCodeLocator.CountryCodeCallback {
                    override fun onCountryCodeFound(ccf: String, city: String) {
                        // An empty code means the look-up found no country, so the user is told
                        // and nothing is saved.
                        if (ccf.isEmpty()) {
                            runOnUiThread { Toast.makeText(this@MainActivity, getString(ResourceIds2.locationNotAdded), Toast.LENGTH_LONG).show() }
                            return
                        }
                        val database = WeatherDatabase(this@MainActivity)
                        // The new row's id comes back as a Long and is narrowed to Int for
                        // onLocationSelected.
                        val locationId = database.saveLocationWithCountry(latitude, longitude, name,
                            TimeZoneLookup.getTimeZoneId(latitude, longitude), ccf)
                        database.close()
                        // Back on the main thread, the new place is selected and loaded like any
                        // other.
                        runOnUiThread { onLocationSelected(locationId.toInt()) }
                    }
                }).searchLocation()
            }.start()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_more_apps -> startActivity(Intent(this, MoreAppsActivity::class.java))
            R.id.menu_radar_map -> startActivity(Intent(this, com.pa.weatherapps.activity.AerisMapsActivity::class.java))
            R.id.menu_light_pollution_map -> startActivity(Intent(this, com.pa.weatherapps.activity.MineZoMapsActivity::class.java))
            R.id.menu_gps_photo_tool -> startActivity(Intent(this, com.pa.weatherapps.gps_photo_tool.GpsPhotoToolActivity::class.java))
            // Started for a result, so the chosen spot comes back to onActivityResult under
            // PICK_LOCATION_REQUEST.
            R.id.menu_photo_spot -> startActivityForResult(Intent(this, com.pa.weatherapps.activity.PhotoSpotsPickLocationActivity::class.java), PICK_LOCATION_REQUEST)
            R.id.menu_settings -> startActivity(Intent(this, com.pa.weatherapps.settings.SettingsActivity::class.java))
            R.id.menu_backup -> startActivity(Intent(this, com.pa.weatherapps.activity.BackupActivity::class.java))
            R.id.menu_calculators -> startActivity(Intent(this, CalculatorsActivity::class.java))
            R.id.menu_mileage -> startActivity(Intent(this, MileageActivity::class.java))
            R.id.menu_inspiration -> startActivity(Intent(this, InspireMainActivity::class.java))
            R.id.menu_almanac -> startActivity(Intent(this, AlmanacActivity::class.java))
            R.id.menu_sessions -> startActivity(Intent(this, SessionsManagerActivity::class.java))
            R.id.menu_gear_database -> startActivity(Intent(this, GearDatabaseActivity::class.java))
            // Share, social and upgrade open dialogs rather than screens.
            R.id.menu_share -> MainDialogs(this).showSharePrompt()
            R.id.menu_social -> MainDialogs(this).showSocialMenu()
            R.id.menu_upgrade -> MainDialogs(this).showUpgradeMenu()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every listed item is consumed; unknown ids have already gone to the superclass.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume and cleared in onPause, so it reads "Not" only while this screen is
        // in front.
        appState = "Not"
    }

    override fun onPause() {
        appState = null
        super.onPause()
    }
}

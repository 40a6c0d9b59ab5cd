package app.drone

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.aurora.DailyForecastData
import app.data.CompleteForecast
import app.database.WeatherDatabase
import app.model.Equipment
import app.ui.DayTabAdapter
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ForecastPagesTest {

    private lateinit var server: StandInServer
    /**
     * Matches the coordinates in the served JSON and the ones stored by mainScreenPage, so both
     * paths ask for the served place.
     */
    private val berlin = LatLng(52.52, 13.405)

    /** Ten days of hours for Berlin from the hour before now; temperature 10 + hour index °C. */
    @Before
    fun startServer() {
        // Starting one hour back puts the hour nearest now at index 1 or 2. For example, at 14:20
        // the start is 13:00 and 14:00 is nearest, at index 1 and 11 °C. At 14:40 the nearest is
        // 15:00, at index 2 and 12 °C.
        val start = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(1, ChronoUnit.HOURS)
        // 240 hours is ten days. The temperature repeats 10 to 33 each day, and every other value
        // is the same for all hours.
        val hours = (0 until 240).joinToString(",") {
            """{"time":"${start.plus(it.toLong(), ChronoUnit.HOURS)}","temperature":${10 + it % 24},"humidity":0.7,
               "cloudCover":0.4,"conditionCode":"PartlyCloudy","precipitationIntensity":0.2,"precipitationChance":0.1,
               "pressure":1013,"uvIndex":2,"visibility":20000,"windDirection":220,"windSpeed":12,"windGust":20}"""
        }
        val file = File.createTempFile("forecast", ".json")
        // The file is the whole body the server is started with. The single kp value 2 is what the
        // Drone test waits to see.
        file.writeText("""{"locations":[{"name":"Berlin","latitude":52.52,"longitude":13.405,"hours":[$hours]}],"kp":[2]}""")
        server = StandInServer.start(0, file)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The callback counts the latch down on both success and error, and the wait is capped at 30
     * s. On an error or a timeout the forecast stays null, and the !! throws, which fails the test
     * at this point.
     */
    private fun loadForecast(): CompleteForecast {
        val latch = CountDownLatch(1)
        var forecast: CompleteForecast? = null
        CompleteForecastHelper(RuntimeEnvironment.getApplication(), 1, berlin, "DE", "Europe/Berlin",
            object : CompleteForecastHelper.ForecastHelperCallback {
                override fun onSuccess(myCompleteForecast: CompleteForecast?) {
                    forecast = myCompleteForecast
                    latch.countDown()
                }

                override fun onError(errorCode: Int, error: String) = latch.countDown()
            }).startLoading()
        latch.await(30, TimeUnit.SECONDS)
        return forecast!!
    }

    /** A themed activity that shows the page. */
    private fun host(page: Fragment): AppCompatActivity {
        // The fragment is added after setTheme, so its views are inflated with AppTheme. commitNow
        // adds it at once, so requireView works as soon as host returns.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return activity
    }

    @Test
    fun nowPageShowsTheServedHour() {
        val forecast = loadForecast()
        val page = NowForecastFragment.newInstance()
        val activity = host(page)
        // Bound only after host, because binding needs the page's view to exist.
        page.bindForecast("Berlin", forecast)

        // the served hour nearest now: 11 or 12 °C by the minute
        val helper = WeatherTextHelper(activity)
        // The expected text goes through the same WeatherTextHelper and the same nearest-hour
        // choice. This checks which hour the page picks and where it shows it, not how it formats
        // the value.
        assertEquals(helper.formatTemperature(helper.getForecastNearestNow(forecast)!!.temperature!!), page.requireView().requireViewById<TextView>(R.id.now_temperature_text).text.toString())
        assertEquals(helper.describeCondition("PartlyCloudy"), page.requireView().requireViewById<TextView>(R.id.current_forecast_text).text.toString())
        // default settings: a tile for each of sections 3, 6-14, 19 and 20
        assertEquals(12, page.requireView().requireViewById<RecyclerView>(R.id.forecast_RecyclerView_NOW).adapter!!.itemCount)
    }

    /** Every minute of the coming hour rains 0.2 mm an hour, so the hour's total under the chart is 0.2 mm. */
    @Test
    fun nowPageShowsTheNextHoursTotalRain() {
        val forecast = loadForecast()
        val page = NowForecastFragment.newInstance()
        val activity = host(page)
        page.bindForecast("Berlin", forecast)
        // The expected text is formatted by WeatherUtilities.formatDistance, so only the amount is
        // checked, not its unit or style.
        assertEquals(WeatherUtilities.formatDistance(activity, 0.2), page.requireView().requireViewById<TextView>(R.id.total_precipitation_text).text.toString())
    }

    /** Runs the main looper (animations, a mode change's background wait) until the condition holds. */
    private fun settle(condition: () -> Boolean) {
        // The loop runs at least once. Each pass moves the main looper's clock 100 ms and sleeps
        // 20 ms of real time so work on other threads can post. It ends when the condition holds
        // or after 10 s of real time. It never fails by itself: a timeout shows up as the
        // assertion that follows. settle { true } runs exactly one pass.
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < end)
    }

    @Test
    fun hourlyPageShowsEachHourAndChangesModeOnEachTap() {
        val forecast = loadForecast()
        val page = HourlyForecastFragment.newInstance()
        val activity = host(page)
        page.updateWeather(forecast)
        settle { true }
        val list = page.requireView().requireViewById<RecyclerView>(R.id.hourly_recycler_view)
        val value = { list.getChildAt(0).requireViewById<TextView>(R.id.subtitle) }
        // The first item of a DailyForecastData built with 0 over the same forecast gives the
        // strings the first hourly row should show in each mode.
        val hour = DailyForecastData(activity, forecast, null, 0).items[0]
        assertEquals(24, list.childCount)
        // The first row must be shorter than the page, so a single hour does not fill the whole
        // screen.
        assertTrue(list.getChildAt(0).height < page.requireView().height)
        // Before any tap the subtitle shows the precipitation chance. Its width must be above
        // zero, which means the text is actually laid out.
        assertEquals(hour.precipitationChance, value().text.toString())
        assertTrue(value().width > 0)

        val modes = page.requireView().requireViewById<BottomNavigationView>(R.id.hourly_bottom_navigation)
        // Wind first, then temperature. Each tap is followed by settling until the subtitle
        // matches, then by an assertion that reports the mismatch if settle timed out.
        for ((mode, shown) in listOf(R.id.modeWind to hour.windSpeed, R.id.modeTemperature to hour.temperature)) {
            modes.findViewById<View>(mode).performClick()
            settle { value().text.toString() == shown }
            assertEquals(shown, value().text.toString())
        }
    }

    @Test
    fun weekDayOpensItsHours() {
        val forecast = loadForecast()
        // Built with its constructor, since this page is used without a newInstance factory.
        val page = WeekForecastFragment()
        val activity = host(page)
        page.showWeather(forecast, "Berlin")
        settle { true }
        // Clicking the first day's root opens its hours in rv_hourly. That list fills later, so
        // settle waits until it has a child whose subtitle matches.
        val day = page.requireView().requireViewById<RecyclerView>(R.id.week_recycler_view).getChildAt(0)
        day.requireViewById<View>(R.id.root).performClick()
        val hours = day.requireViewById<RecyclerView>(R.id.rv_hourly)
        // The first day row is compared with the first item of a DailyForecastData built with 1.
        val shown = DailyForecastData(activity, forecast, null, 1).items[0].temperature
        settle { hours.childCount > 0 && hours.getChildAt(0).requireViewById<TextView>(R.id.subtitle).text.toString() == shown }
        assertEquals(shown, hours.getChildAt(0).requireViewById<TextView>(R.id.subtitle).text.toString())
    }

    /** The main screen with Berlin as the user's place, turned to its page of type T once the forecast is in. */
    private inline fun <reified T : Fragment> mainScreenPage(): T {
        val database = WeatherDatabase(RuntimeEnvironment.getApplication())
        // The value returned by saving the location with its country is what gets stored as the
        // user's place.
        database.saveUserLocation(database.saveLocationWithCountry(52.52, 13.405, "Berlin", "Europe/Berlin", "DE"))
        database.close()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { activity.getForecastData() != null }
        val pager = activity.requireViewById<ViewPager2>(R.id.view_pager)
        return (0 until pager.adapter!!.itemCount).firstNotNullOf { index ->
            pager.setCurrentItem(index, false)
            settle { true }
            // Only a resumed instance counts, so a T that exists but is not the current page is
            // passed over.
            activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isResumed }
        }
    }

    /** On the main screen the Drone page lists every hour of the first day, with its values, once the Kp outlook is merged. */
    @Test
    fun dronePageShowsEachHourWithItsValues() {
        val page = mainScreenPage<DroneFragment>()
        val days = page.requireView().requireViewById<RecyclerView>(R.id.recycler_view)
        // A lambda rather than a value, so each call finds the current view: the first day's first
        // hour's Kp text, which may be rebound while the outlook merges.
        val kp = { days.getChildAt(0).requireViewById<RecyclerView>(R.id.rv_drone_values).getChildAt(0).requireViewById<TextView>(R.id.tv_jd_cloud_value) }
        settle { days.childCount > 0 && kp().text.toString() == "2" }
        val hours = days.getChildAt(0).requireViewById<RecyclerView>(R.id.rv_drone_values)
        // Every hour in the adapter has a laid-out child, so the first day shows all its hours at
        // once.
        assertEquals(hours.adapter!!.itemCount, hours.childCount)
        assertTrue(days.height >= days.getChildAt(0).height)
        assertEquals("2", kp().text.toString())
        assertTrue(kp().width > 0)
    }

    /** The Hourly page's bar starts on the list's mode and shows every mode's word; in wind mode the hour keeps its room. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun hourlyModeBarShowsEachModeFromTheFirstTap() {
        val page = mainScreenPage<HourlyForecastFragment>()
        val list = page.requireView().requireViewById<RecyclerView>(R.id.hourly_recycler_view)
        val text = { id: Int -> list.getChildAt(0).requireViewById<TextView>(id) }
        // Built from the forecast MainActivity holds, which is the one the page shows, rather than
        // from a separate load.
        val hour = DailyForecastData(page.requireActivity(), (page.requireActivity() as MainActivity).getForecastData()!!, null, 0).items[0]
        val modes = page.requireView().requireViewById<BottomNavigationView>(R.id.hourly_bottom_navigation)
        val words = (0 until modes.menu.size()).map { modes.menu.getItem(it).title.toString() }
        // Collects, for each menu title, the views showing that text and keeps those on screen.
        // Comparing the sets proves every mode's label is visible before any tap.
        val shown = words.flatMap { word -> ArrayList<View>().also { modes.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) } }
            .filter { it.isShown }.map { (it as TextView).text.toString() }
        assertEquals(words.toSet(), shown.toSet())

        // Temperature first, then wind, so the wind mode is the one in effect when the time title
        // is measured.
        for ((mode, value) in listOf(R.id.modeTemperature to hour.temperature, R.id.modeWind to hour.windSpeed)) {
            modes.findViewById<View>(mode).performClick()
            settle { text(R.id.subtitle).text.toString() == value }
            assertEquals(value, text(R.id.subtitle).text.toString())
        }
        val time = text(R.id.title)
        // The hour's title must fit on one line and be at least as wide as its measured text, so
        // switching to wind does not squeeze or clip it.
        assertEquals(1, time.lineCount)
        assertTrue(time.width >= time.paint.measureText(time.text.toString()))
    }

    /** The Now page shows its values in their texts: FotoScore, update time, rain of the next hour and the gear that suits the weather. */
    @Test
    fun nowPageShowsTheValuesOfItsTexts() {
        val database = WeatherDatabase(RuntimeEnvironment.getApplication())
        // Stored before the main screen starts, so the Now page can read the Tripod item when it
        // picks gear.
        database.insertNotification(Equipment().apply { name = "Tripod"; setCloudy(true) })
        database.close()
        val page = mainScreenPage<NowForecastFragment>()
        val text = { id: Int -> page.requireView().requireViewById<TextView>(id).text.toString() }
        // The update text must contain both the date and the time strings of the forecast's own
        // time.
        val (date, time) = WeatherUtilities.getDateAndTimeStrings((page.requireActivity() as MainActivity).getForecastData()!!.time)
        // The score is only required to contain a digit. Its value is not checked.
        assertTrue(Regex("\\d").containsMatchIn(text(R.id.now_foto_score_text)))
        assertTrue(text(R.id.updated_time_text).contains(date) && text(R.id.updated_time_text).contains(time))
        assertTrue(text(R.id.precipitation_desc_text).contains(page.getString(R.string.moderatePrecipitation)))
        assertTrue(text(R.id.current_forecast_gear_text).contains("Tripod"))
    }

    @Test
    fun weekExtensionStaysClosedWithoutPremium() {
        val forecast = loadForecast()
        val page = WeekForecastFragment()
        val activity = host(page)
        val root = page.requireView()
        val extension = root.requireViewById<RecyclerView>(R.id.week_hourly_recycler_view)

        page.showWeather(forecast, "Berlin")
        assertEquals(View.VISIBLE, root.requireViewById<CardView>(R.id.upgrade_card).visibility)
        assertEquals(View.GONE, extension.visibility)
        assertTrue(root.requireViewById<RecyclerView>(R.id.week_recycler_view).adapter is DayTabAdapter)

        // The page is shown again after the flag is set, so it applies the card and extension
        // visibility under the new flag.
        WeatherUtilities.setPremiumFlag(activity, true, "test", true)
        page.showWeather(forecast, "Berlin")
        assertEquals(View.GONE, root.requireViewById<CardView>(R.id.upgrade_card).visibility)
        assertEquals(View.VISIBLE, extension.visibility)
    }
}

package app.drone

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.data.CompleteForecast
import app.ui.DayTabAdapter
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.WeatherTextHelper
import com.pa.weatherapps.helpers.WeatherUtilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ForecastPagesTest {

    private lateinit var server: StandInServer
    private val berlin = LatLng(52.52, 13.405)

    /** Ten days of hours for Berlin from the hour before now; temperature 10 + hour index °C. */
    @Before
    fun startServer() {
        val start = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(1, ChronoUnit.HOURS)
        val hours = (0 until 240).joinToString(",") {
            """{"time":"${start.plus(it.toLong(), ChronoUnit.HOURS)}","temperature":${10 + it % 24},"humidity":0.7,
               "cloudCover":0.4,"conditionCode":"PartlyCloudy","precipitationIntensity":0.0,"precipitationChance":0.1,
               "pressure":1013,"uvIndex":2,"visibility":20000,"windDirection":220,"windSpeed":12,"windGust":20}"""
        }
        val file = File.createTempFile("forecast", ".json")
        file.writeText("""{"locations":[{"name":"Berlin","latitude":52.52,"longitude":13.405,"hours":[$hours]}],"kp":[2]}""")
        server = StandInServer.start(0, file)
    }

    @After
    fun stopServer() = server.stop()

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

    private fun host(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        return activity
    }

    @Test
    fun nowPageShowsTheServedHour() {
        val forecast = loadForecast()
        val activity = host()
        val page = NowForecastFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.bindForecast("Berlin", forecast)

        // the served hour nearest now: 11 or 12 °C by the minute
        val helper = WeatherTextHelper(activity)
        assertEquals(helper.formatTemperature(helper.getForecastNearestNow(forecast)!!.temperature!!), page.requireView().requireViewById<TextView>(R.id.now_temperature_text).text.toString())
        assertEquals(helper.describeCondition("PartlyCloudy"), page.requireView().requireViewById<TextView>(R.id.current_forecast_text).text.toString())
    }

    @Test
    fun weekExtensionStaysClosedWithoutPremium() {
        val forecast = loadForecast()
        val activity = host()
        val page = WeekForecastFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val root = page.requireView()
        val extension = root.requireViewById<RecyclerView>(R.id.week_hourly_recycler_view)

        page.showWeather(forecast, "Berlin")
        assertEquals(View.VISIBLE, root.requireViewById<CardView>(R.id.upgrade_card).visibility)
        assertEquals(View.GONE, extension.visibility)
        assertTrue(root.requireViewById<RecyclerView>(R.id.week_recycler_view).adapter is DayTabAdapter)

        WeatherUtilities.setPremiumFlag(activity, true, "test", true)
        page.showWeather(forecast, "Berlin")
        assertEquals(View.GONE, root.requireViewById<CardView>(R.id.upgrade_card).visibility)
        assertEquals(View.VISIBLE, extension.visibility)
    }
}

/*
 * Tests CompleteForecastHelper against a StandInServer fed a JSON file of 48 hourly rows, and
 * against the Room rows the helper stores. Each test first clears all Room tables. It then fetches
 * once from the server, stops the server, and checks which later requests are still answered from
 * Room. load turns the helper's callbacks into a blocking call by waiting on a latch.
 */
package com.pa.weatherapps.helpers

import app.data.CompleteForecast
import com.google.android.gms.maps.model.LatLng
import com.pa.weatherapps.roomdb.MyRoomDb
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CompleteForecastHelperTest {

    private var server: StandInServer? = null

    /** The Room database is a process-wide singleton: rows other tests stored would be served from its cache. */
    @Before
    fun clearRoom() {
        val db = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication())
        // The clear runs on the database's own executor, and get() blocks, so each test starts
        // only once the tables are empty.
        MyRoomDb.executor.submit { db.clearAllTables() }.get()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    /** Serves 48 hours for the point, starting the hour before now; temperature rises 1 °C an hour. */
    private fun startServer(point: LatLng) {
        // Starts one hour before the current hour, so row 0 is already past and row 1 is the
        // current hour, at 10 + 1 = 11 °C.
        val start = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(1, ChronoUnit.HOURS)
        val hours = (0 until 48).joinToString(",") {
            """{"time":"${start.plus(it.toLong(), ChronoUnit.HOURS)}","temperature":${10 + it},"humidity":0.7,
               "cloudCover":0.4,"conditionCode":"PartlyCloudy","precipitationIntensity":0.0,"precipitationChance":0.1,
               "pressure":1013,"uvIndex":2,"visibility":20000,"windDirection":220,"windSpeed":12,"windGust":20}"""
        }
        val file = File.createTempFile("forecast", ".json")
        file.writeText("""{"locations":[{"name":"Here","latitude":${point.latitude},"longitude":${point.longitude},"hours":[$hours]}]}""")
        server = StandInServer.start(0, file)
    }

    /** Runs the helper and returns the forecast, or null with the error code on failure. */
    private fun load(id: Int, point: LatLng): Pair<CompleteForecast?, Int> {
        val latch = CountDownLatch(1)
        // This default pair of null and 0 is what load returns if neither callback comes within
        // the wait.
        var result: Pair<CompleteForecast?, Int> = Pair(null, 0)
        CompleteForecastHelper(RuntimeEnvironment.getApplication(), id, point, "DE", "Europe/Berlin",
            object : CompleteForecastHelper.ForecastHelperCallback {
                override fun onSuccess(myCompleteForecast: CompleteForecast?) {
                    result = Pair(myCompleteForecast, 0)
                    latch.countDown()
                }

                override fun onError(errorCode: Int, error: String) {
                    result = Pair(null, errorCode)
                    latch.countDown()
                }
            }).startLoading()
        // The result of await is not checked, so after 30 s without a callback load returns the
        // default pair instead of failing here.
        latch.await(30, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun forecastIsFetchedStoredAndServedFromRoomNextTime() {
        val berlin = LatLng(52.52, 13.405)
        startServer(berlin)
        val fetched = load(7, berlin).first!!
        assertEquals(11.0, fetched.temperature, 0.001)
        // 47 of the 48 rows remain hourly hours, since the row from the hour before now is left
        // out; the current hour's 11 °C shows as the temperature.
        assertEquals(47, fetched.forecastHourlyHours.size)
        assertEquals("Y", fetched.isForecastNextHour)
        val dao = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication()).getPhotoDao()
        // Reads the rows stored under location id 7 on the Room executor, to show the fetch was
        // saved.
        val stored = MyRoomDb.executor.submit<List<CompleteForecast>> { dao.getForecastsById(7) }.get()
        assertEquals(fetched.asOf, stored[0].asOf)

        server!!.stop()
        server = null
        // The server is gone, so getting the same asOf again proves the second load was answered
        // from Room.
        assertEquals(fetched.asOf, load(7, berlin).first!!.asOf)
    }

    @Test
    fun cachedForecastServesOnlyWithinFiveKilometresAndTwoHours() {
        val munich = LatLng(48.137, 11.575)
        startServer(munich)
        val fetched = load(21, munich).first!!
        server!!.stop()
        server = null

        // 0.036° of latitude is 4 km, 0.054° is 6 km.
        assertEquals(21, load(22, LatLng(48.173, 11.575)).first!!.locationId)
        // Six kilometres away there is neither a matching cached row nor a server, so the result
        // is null.
        assertNull(load(23, LatLng(48.191, 11.575)).first)

        val dao = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication()).getPhotoDao()
        // Stores the row again with its time set three hours back; a load at the same point and id
        // then gets null, because the row is older than two hours and the server is stopped.
        MyRoomDb.executor.submit { dao.register(fetched.copy(time = System.currentTimeMillis() - 3 * 3600 * 1000)) }.get()
        assertNull(load(21, munich).first)
    }
}

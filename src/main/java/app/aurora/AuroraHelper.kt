/*
 * Loads aurora conditions for one location and turns them into a single AuroraDataAll of display
 * strings and resolved color ints, handed to an AuroraCallback. Two formats exist, V1 and V2, each
 * with its own load, fetch and deliver path. A load first asks OfflineCache whether the stored
 * entry for this location needs a refresh. If it does not, the stored JSON is decoded with Gson
 * and delivered. Otherwise the API is called, the response is saved to WeatherDatabase with a
 * timestamp, and only then delivered. API errors and null responses go through deliverError, which
 * reports an all-unavailable result to onFailure.
 */
package app.aurora

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import app.api.AuroraAceApi
import app.api.AuroraV2Api
import app.database.WeatherDatabase
import app.log.OfflineCache
import app.res.ColorRes
import app.res.ResourceIds2
import app.weather.AuroraAllData
import app.weather.AuroraDataAll
import app.weather.AuroraDataV2
import app.weather.CachedForecast
import com.google.gson.Gson
import java.util.Calendar
import java.util.Locale

/**
 * locationName keys the cache entries read by OfflineCache and written through WeatherDatabase;
 * latitude and longitude go only to the API requests.
 */
class AuroraHelper(
    private val context: Context,
    private val locationName: String,
    private val latitude: Double,
    private val longitude: Double,
    private val auroraHelperCallback: AuroraCallback
) {

    companion object

    /**
     * onData receives cached, fetched or empty-V2 results. onFailure receives a placeholder whose
     * texts are all not-available and whose colors are all default, plus the error text.
     */
    interface AuroraCallback {
        fun onData(data: AuroraDataAll)
        fun onFailure(data: AuroraDataAll, message: String)
    }

    /**
     * Matching ignores case, so "Green" maps to auroraGreen. Any other name maps to auroraDefault,
     * for example "red", or the not-available text that deliverV2 uses when a color is missing.
     */
    private fun colorFor(colorName: String): Int {
        return when (colorName.lowercase(Locale.getDefault())) {
            "yellow" -> ContextCompat.getColor(context, ColorRes.auroraYellow)
            "orange" -> ContextCompat.getColor(context, ColorRes.auroraOrange)
            "green" -> ContextCompat.getColor(context, ColorRes.auroraGreen)
            else -> ContextCompat.getColor(context, ColorRes.auroraDefault)
        }
    }

    private fun defaultColor(): Int = ContextCompat.getColor(context, ColorRes.auroraDefault)

    private fun naString(): String = context.resources.getString(ResourceIds2.notAvailable)

    /**
     * Each value falls back to the not-available resource string when the ace model or that field
     * is null. Each color stays default unless the matching colour name is present. V1 has no bt,
     * location prediction or 3-hour Kp, so those slots get the literal "N/A" or an empty string
     * with default colors.
     */
    private fun deliverV1(data: AuroraAllData) {
        val model = data.ace
        val kp = model?.kp ?: naString()
        val bz = model?.bz ?: naString()
        val density = model?.density ?: naString()
        val speed = model?.speed ?: naString()
        var hour1 = model?.kp1hour ?: naString()
        var hour4 = model?.kp4hour ?: naString()

        var kpColor = defaultColor()
        var bzColor = defaultColor()
        var densityColor = defaultColor()
        var speedColor = defaultColor()
        var hour1Color = defaultColor()
        var hour4Color = defaultColor()
        model?.colour?.let { colour ->
            colour.kp?.let { kpColor = colorFor(it) }
            colour.bz?.let { bzColor = colorFor(it) }
            colour.density?.let { densityColor = colorFor(it) }
            colour.speed?.let { speedColor = colorFor(it) }
            colour.kp1hour?.let { hour1Color = colorFor(it) }
            colour.kp4hour?.let { hour4Color = colorFor(it) }
        }

        // The first notice can report the hourly forecasts as unavailable
        data.message?.let { messages ->
            if (messages.isNotEmpty() && messages[0].contains("1 hour") && messages[0].contains("are unavailable")) {
                hour1 = naString()
                hour1Color = defaultColor()
            }
        }

        // This check and the one above it inspect only the first message. If one message mentions
        // both "1 hour" and "4 hour " and contains "are unavailable", both hourly forecasts are
        // blanked.
        data.message?.let { messages ->
            if (messages.isNotEmpty() && messages[0].contains("4 hour ") && messages[0].contains("are unavailable")) {
                hour4 = naString()
                hour4Color = defaultColor()
            }
        }

        // The 1-hour Kp fills the auroraNowcast slot and the current Kp fills kpCurrent, so the UI
        // reads V1 and V2 results through the same fields.
        val result = AuroraDataAll(
            locationPrediction = "N/A",
            bz = bz,
            bt = "N/A",
            density = density,
            speed = speed,
            auroraNowcast = hour1,
            kp3hour = "",
            kp4hour = hour4,
            kpCurrent = kp,
            locationPredictionColor = defaultColor(),
            bzColor = bzColor,
            btColor = defaultColor(),
            densityColor = densityColor,
            speedColor = speedColor,
            auroraNowcastColor = hour1Color,
            kp3hourColor = defaultColor(),
            kp4hourColor = hour4Color,
            kpCurrentColor = kpColor
        )
        auroraHelperCallback.onData(result)
    }

    /**
     * A null V2 response is still delivered through onData, not onFailure. It arrives as a
     * placeholder of "N/A" texts, with an empty speed and 3-hour Kp, and all default colors.
     */
    private fun deliverV2(data: AuroraDataV2?) {
        if (data == null) {
            val result = AuroraDataAll(
                locationPrediction = "N/A",
                bz = "N/A",
                bt = "N/A",
                density = "N/A",
                speed = "",
                auroraNowcast = "N/A",
                kp3hour = "",
                kp4hour = "N/A",
                kpCurrent = "N/A",
                locationPredictionColor = defaultColor(),
                bzColor = defaultColor(),
                btColor = defaultColor(),
                densityColor = defaultColor(),
                speedColor = defaultColor(),
                auroraNowcastColor = defaultColor(),
                kp3hourColor = defaultColor(),
                kp4hourColor = defaultColor(),
                kpCurrentColor = defaultColor()
            )
            auroraHelperCallback.onData(result)
            return
        }

        // Values are converted with toString, so numbers arrive as their plain text form. A
        // missing entry or value becomes the not-available string.
        val nowcastValue = data.nowcastLocal?.value?.toString() ?: naString()
        val currentValue = data.kpCurrent?.value?.toString() ?: naString()
        val bzValue = data.bz?.value?.toString() ?: naString()
        val btValue = data.bt?.value?.toString() ?: naString()
        val densityValue = data.density?.value?.toString() ?: naString()
        val speedValue = data.speed?.value?.toString() ?: naString()
        val kp3Value = data.kp3hour?.value?.toString() ?: naString()

        // A missing color falls back to the not-available string rather than null, and colorFor
        // then resolves it to the default color.
        val nowcastColor = data.nowcastLocal?.color ?: naString()
        val currentColor = data.kpCurrent?.color ?: naString()
        val bzColor = data.bz?.color ?: naString()
        val btColor = data.bt?.color ?: naString()
        val densityColor = data.density?.color ?: naString()
        val speedColor = data.speed?.color ?: naString()
        val kp3Color = data.kp3hour?.color ?: naString()

        // The local nowcast fills locationPrediction. V2 has no 1-hour or 4-hour figures, so
        // auroraNowcast and kp4hour are empty with default colors.
        val result = AuroraDataAll(
            locationPrediction = nowcastValue,
            bz = bzValue,
            bt = btValue,
            density = densityValue,
            speed = speedValue,
            auroraNowcast = "",
            kp3hour = kp3Value,
            kp4hour = "",
            kpCurrent = currentValue,
            locationPredictionColor = colorFor(nowcastColor),
            bzColor = colorFor(bzColor),
            btColor = colorFor(btColor),
            densityColor = colorFor(densityColor),
            speedColor = colorFor(speedColor),
            auroraNowcastColor = defaultColor(),
            kp3hourColor = colorFor(kp3Color),
            kp4hourColor = defaultColor(),
            kpCurrentColor = colorFor(currentColor)
        )
        auroraHelperCallback.onData(result)
    }

    /**
     * Every text is the not-available string and every color is the default, so a failure replaces
     * whatever was shown before instead of leaving stale values.
     */
    private fun deliverError(message: String) {
        val response = AuroraDataAll(
            locationPrediction = naString(),
            bz = naString(),
            bt = naString(),
            density = naString(),
            speed = naString(),
            auroraNowcast = naString(),
            kp3hour = naString(),
            kp4hour = naString(),
            kpCurrent = naString(),
            locationPredictionColor = defaultColor(),
            bzColor = defaultColor(),
            btColor = defaultColor(),
            densityColor = defaultColor(),
            speedColor = defaultColor(),
            auroraNowcastColor = defaultColor(),
            kp3hourColor = defaultColor(),
            kp4hourColor = defaultColor(),
            kpCurrentColor = defaultColor()
        )
        auroraHelperCallback.onFailure(response, message)
    }

    fun loadAuroraV1() {
        Log.e("AuroraHelper1", "getAuroraV1Data:")
        // Cache entries of type 1 hold the V1 aurora response
        val cache = OfflineCache(
            context,
            1,
            locationName
        )
        // The API is called when the cache reports a refresh is needed, or when the stored JSON
        // decodes to null. Otherwise no network request is made.
        if (cache.needsRefresh()) {
            fetchV1()
        } else {
            val cached = Gson().fromJson(cache.getResponse(), AuroraAllData::class.java)
            if (cached != null) {
                Log.e("AuroraHelper1", "getAuroraV1Data:cache")
                deliverV1(cached)
            } else {
                fetchV1()
            }
        }
    }

    /**
     * On a non-null response, the response is serialized and saved as cache type 1 under
     * locationName with the current time, before deliverV1 runs. That way a later loadAuroraV1 for
     * the same location can serve it from the cache. A null response is reported as "Api null
     * response".
     */
    private fun fetchV1() {
        Log.e("AuroraHelper1", "getAuroraV1Data:loadAuroraDataFromApiV1")
        val auroraApi = AuroraAceApi()
        auroraApi.getAuroraAce(
            latitude,
            longitude,
            object : AuroraAceApi.AuroraAceListener {
                override fun onSuccess(data: AuroraAllData?) {
                    if (data != null) {
                        val jsonResponse = Gson().toJson(data)
                        val currentTimeStamp = Calendar.getInstance().timeInMillis
                        val offlineData = CachedForecast(
                            jsonResponse,
                            currentTimeStamp,
                            locationName,
                            1
                        )
                        // A database instance is opened for this one save and closed immediately
                        // after it, before the result is delivered.
                        val database = WeatherDatabase(context)
                        database.saveOfflineData(offlineData)
                        database.close()
                        deliverV1(data)
                    } else {
                        deliverError("Api null response")
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // Only the message text reaches the callback; the error code is not passed on.
                    deliverError(errorMsg)
                }
            }
        )
    }

    fun loadAuroraV2() {
        Log.e("AuroraHelper1", "getAuroraV2Data:")
        // Cache entries of type 10 hold the V2 aurora response
        val cache = OfflineCache(
            context,
            10,
            locationName
        )
        // This follows the same order as loadAuroraV1: check freshness, decode the cached entry,
        // and fetch when the entry is stale or cannot be decoded.
        if (cache.needsRefresh()) {
            fetchV2()
        } else {
            val cached = Gson().fromJson(cache.getResponse(), AuroraDataV2::class.java)
            if (cached != null) {
                Log.e("AuroraHelper1", "getAuroraV2Data:cache")
                deliverV2(cached)
            } else {
                fetchV2()
            }
        }
    }

    /**
     * This mirrors fetchV1, but it stores the response as cache type 10 so that loadAuroraV2 reads
     * it back as AuroraDataV2.
     */
    private fun fetchV2() {
        Log.e("AuroraHelper1", "getAuroraV2Data:loadAuroraDataFromApiV2")
        val auroraApi = AuroraV2Api()
        auroraApi.getAuroraV2(
            "common",
            latitude,
            longitude,
            object : AuroraV2Api.AuroraV2Listener {
                override fun onError(errorCode: Int, errorMsg: String) {
                    deliverError(errorMsg)
                }

                override fun onSuccess(data: AuroraDataV2?) {
                    if (data != null) {
                        val jsonResponse = Gson().toJson(data)
                        val currentTimeStamp = Calendar.getInstance().timeInMillis
                        val offlineData = CachedForecast(
                            jsonResponse,
                            currentTimeStamp,
                            locationName,
                            10
                        )
                        val database = WeatherDatabase(context)
                        database.saveOfflineData(offlineData)
                        database.close()
                        // Delivery happens only after the save and close, so the cache already
                        // holds this response when the callback runs.
                        deliverV2(data)
                    } else {
                        deliverError("Api null response")
                    }
                }
            }
        )
    }
}

/*
 * Fetches sunrise and sunset quality through SkyHttp with the given token. A shared AtomicBoolean
 * lets only one request run across all instances, and it is cleared as soon as any answer arrives.
 * On HTTP 200 each returned slot, up to the number asked for, is stored in the PredictionStore.
 * The callback then hears about the outcome: a status code for premium, onFallback for free, and
 * onAuthFailure on 401. Failures other than 401, including -1 when no answer came, are logged and
 * reported as STATUS_API_FAILURE or onFallback.
 */
package app.api

import android.content.Context
import android.util.Log
import app.backup.Location2
import app.log.PredictionStore
import app.weather.LocationSample
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sunrise and sunset quality for a location from the Sunburst service: each answered slot (a day,
 * its code) is stored in the PredictionStore as a LocationSample holding the sunrise quality in
 * latitude, the sunset quality in longitude and the slot's time as its name. Premium stores five
 * slots and reports a status; free stores the first and falls back to the free view.
 */
class SunburstApiClient(
    private val context: Context,
    private val location: Location2,
    private val cache: PredictionStore,
    private val tokenValid: Boolean,
    private val premium: Boolean,
    private val callback: SunburstCallback
) {

    interface SunburstCallback {
        fun onStatus(status: Int)
        fun onComplete()
        fun onFallback()
        fun onAuthFailure(generate: Boolean)
    }

    fun fetchQuality(token: String) {
        // One request at a time across the app; SplashActivity clears a stale mark on launch.
        if (!requestInFlight.compareAndSet(false, true)) {
            Log.d(TAG, "fetchQuality: a request is in flight")
            return
        }
        val slots = if (premium) PREMIUM_SLOTS else 1
        val path = "sunburst/v1/quality?lat=${location.getLatitude()}&lon=${location.getLongitude()}&count=$slots"
        SkyHttp.get(path, token) { code, body ->
            requestInFlight.set(false)
            when (code) {
                200 -> {
                    // A 200 body has the form
                    // {"predictions":[{"sunrise":…,"sunset":…,"time":…},…]}; any other form throws
                    // on the main thread.
                    val predictions = JsonParser.parseString(body).asJsonObject.getAsJsonArray("predictions")
                    // The location's sort order serves as the measurement id for every slot it
                    // stores.
                    val measurementId = location.getSortOrder().toLong()
                    // E.g. premium asks for 5 slots; if 3 come back, slots 0 to 2 are stored,
                    // while free stores only slot 0.
                    for (slot in 0 until minOf(slots, predictions.size())) {
                        val item = predictions[slot].asJsonObject
                        cache.addPrediction(
                            LocationSample(
                                location,
                                item.get("sunrise").asDouble,
                                item.get("sunset").asDouble,
                                slot,
                                item.get("time").asString
                            ), measurementId
                        )
                    }
                    callback.onComplete()
                    // Free users get onFallback even after a successful fetch.
                    if (premium) callback.onStatus(STATUS_SUCCESS) else callback.onFallback()
                }
                401 -> {
                    // A rejected token asks for a new one once; a rejected new token ends here.
                    callback.onAuthFailure(tokenValid)
                    if (!tokenValid) {
                        // With a token that was already fresh, the caller also receives the final
                        // status or the fallback.
                        if (premium) callback.onStatus(STATUS_TOKEN_FAILURE) else callback.onFallback()
                    }
                }
                else -> {
                    Log.d(TAG, "fetchQuality: $code $body")
                    if (premium) callback.onStatus(STATUS_API_FAILURE) else callback.onFallback()
                }
            }
        }
    }

    companion object {
        private const val TAG = "SunburstApiClient"
        private const val PREMIUM_SLOTS = 5
        private const val STATUS_SUCCESS = 1
        private const val STATUS_API_FAILURE = 2
        private const val STATUS_TOKEN_FAILURE = 5

        @JvmField
        val requestInFlight = AtomicBoolean(false)
    }
}

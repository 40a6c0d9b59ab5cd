/*
 * Decides, for the last saved user location, whether to show cached sun predictions or fetch fresh
 * ones through a token-authorized API client, and pushes results to a SunForecastCallback.
 * getForecastQuality reads the location from WeatherDatabase, then fetchLocalPredictions picks a
 * path: a refresh check from OfflineCache or too few cached rows clears the store and starts the
 * token request, otherwise cached data goes straight to the callback. Token and API callbacks
 * re-enter the same helpers, so the location, the PredictionStore, apiAccessed and tokenValid
 * fields are state shared across these asynchronous steps. Premium users get a five-slot list;
 * others get a single prediction.
 */
package app.aurora

import android.content.Context
import android.util.Log
import app.api.SunburstApiClient
import app.backup.Location2
import app.database.WeatherDatabase
import app.log.OfflineCache
import app.log.PredictionStore
import app.weather.CachedForecast
import app.weather.LocationSample
import com.pa.weatherapps.helpers.SunburstTokenHelper
import java.util.Calendar

class SunForecastHelper (
    private val context: Context,
    private val premium: Boolean,
    private val sunForecastHelperCallback: SunForecastCallback
) {

    /**
     * Set only by loadLastLocation and kept afterwards; every later step reads it, and
     * updateRVPredictions returns early while it is null.
     */
    private var location: Location2? = null
    /**
     * Created on demand by ensureCache; the !! uses elsewhere rely on fetchLocalPredictions or
     * updateRVPredictions having run ensureCache first.
     */
    private var cache: PredictionStore? = null
    /**
     * Set only on the premium paths: true when the refresh check started the fetch, false when a
     * short cache did; reportStatus reads it.
     */
    private var apiAccessed = false
    /**
     * Passed to each new SunburstApiClient; once an auth failure asks for a generated token it
     * turns false and stays false for this helper.
     */
    private var tokenValid = true

    fun getForecastQuality() {
        Log.e("SunForecastH2","1:getForecastQuality")
        loadLastLocation()
    }

    private fun loadLastLocation() {

        val db = WeatherDatabase(context)
        val userCursor = db.getUserDataCursor()

        // Only the newest user row matters; its location_id selects the location row.
        if (userCursor.moveToLast()) {

            val locationCursor =
                db.getLocationCursor(userCursor.getInt(userCursor.getColumnIndex("location_id")))

            if (locationCursor.moveToFirst()) {
                val temp = Location2()
                temp.setSortOrder(locationCursor.getInt(locationCursor.getColumnIndex("location_id")))
                temp.setLatitude(locationCursor.getDouble(locationCursor.getColumnIndex("latitude")))
                temp.setLongitude(locationCursor.getDouble(locationCursor.getColumnIndex("longitude")))
                temp.setName(locationCursor.getString(locationCursor.getColumnIndex("location_name")))
                temp.setTimezone(locationCursor.getString(locationCursor.getColumnIndex("timezone")))
                location = temp
            }

            locationCursor.close()
        }

        userCursor.close()
        db.close()
        Log.e("SunForecastH2","2:getLocation")

        // With no user row or no matching location row, location keeps its earlier value, and
        // while it is null no fetch or callback happens at all.
        if (location != null) {
            fetchLocalPredictions()
        }
    }

    private fun fetchLocalPredictions() {
        Log.e("SunForecastH2", "3:fetchLocalPredictions")

        val locationCopy = location ?: return
        ensureCache()

        // Premium needs at least five cached rows to skip the network (4 rows fetch, 5 show the
        // cache via updateRVPredictions(0)); free users need only one. Both paths delete this
        // location's stored rows before fetching.
        if (premium) {
            if (hasApiAccess(locationCopy)) {
                Log.e("SunForecastH2", "3:fetchLocalPredictions:Premium:API")
                cache!!.deletePredictions(locationCopy.getSortOrder().toLong())
                apiAccessed = true
                fetchToken(false, locationCopy)
            } else {
                if (cache!!.getPredictions(locationCopy.getSortOrder().toLong()).size < 5) {
                    Log.e("SunForecastH2", "3:fetchLocalPredictions:Premium:API1")
                    cache!!.deletePredictions(locationCopy.getSortOrder().toLong())
                    apiAccessed = false
                    fetchToken(false, locationCopy)
                } else {
                    Log.e("SunForecastH2", "3:fetchLocalPredictions:Premium:CACHE1")
                    updateRVPredictions(0)
                }
            }
        } else {
            if (hasApiAccess(locationCopy)) {
                Log.e("SunForecastH2", "3:fetchLocalPredictions:Freee:API")
                cache!!.deletePredictions(locationCopy.getSortOrder().toLong())
                fetchToken(false, locationCopy)
            } else {
                if (cache!!.getPredictions(locationCopy.getSortOrder().toLong()).isEmpty()) {
                    Log.e("SunForecastH2", "3:fetchLocalPredictions:Freee:API2")
                    cache!!.deletePredictions(locationCopy.getSortOrder().toLong())
                    fetchToken(false, locationCopy)
                } else {
                    Log.e("SunForecastH2", "3:fetchLocalPredictions:Freee:CACHE")
                    updateFreePredictions(locationCopy)
                }
            }
        }
    }

    private fun ensureCache() {
        if (cache == null) {
            cache = PredictionStore(context)
        }
    }

    /**
     * Returns OfflineCache.needsRefresh for this location name with 3; true sends the caller down
     * the API path.
     */
    private fun hasApiAccess(locationCopy: Location2): Boolean {
        val timer = OfflineCache(context, 3, locationCopy.getName())
        return timer.needsRefresh()
    }

    /**
     * The first call asks with generate false; an error retries once with generate true, and a
     * second error ends the flow by showing cached predictions with the error code and reporting
     * TOKEN_FAILURE.
     */
    private fun fetchToken(generate: Boolean, locationCopy: Location2) {
        Log.e("SunForecastH2","4:getToken")
        SunburstTokenHelper(
            object : SunburstTokenHelper.TokenCallback {
                override fun onToken(token: String) {
                    Log.e("SunForecastH2","4:getToken:onToken")

                    fetchPredictionFromApi(token, locationCopy, premium)
                }

                override fun onTokenError(i: Int, error: String) {
                    Log.e("SunForecastH2","4:getToken:TokenError:"+error)

                    if (!generate) {
                            Log.e("SunForecastH2","4:getToken:TokenError:Refresh:From:Api")
                        fetchToken(true,locationCopy)
                    } else {
                            Log.e("SunForecastH2","4:getToken:TokenError:Refresh:Error:Error")
                        // updateRVPredictions also calls reportStatus when cached rows exist, so
                        // this path can emit two debug statuses.
                        updateRVPredictions(i)
                        reportStatus(TOKEN_FAILURE)
                    }
                }
            }).requestSunburstToken(generate)
    }

    private fun fetchPredictionFromApi(
        token: String,
        locationCopy: Location2,
        premium: Boolean
    ) {
        Log.e("SunForecastH2","5:fetchPredictionFromApi"+premium)

        // The client writes into the shared cache and reports back: statuses redraw the premium
        // list, completion records the access time, fallback shows the free prediction, and an
        // auth failure can restart the token step.
        val apiClient = SunburstApiClient(
            context, locationCopy, cache!!, tokenValid, premium,
            object : SunburstApiClient.SunburstCallback {
                override fun onStatus(status: Int) {
                    Log.e("SunForecastH2","5:fetchPredictionFromApi:updateRVPredictions1")
                    updateRVPredictions(status)
                }

                override fun onComplete() {
                    Log.e("SunForecastH2","5:fetchPredictionFromApi:updateApiAccessTime1")
                    saveApiAccessTime(locationCopy)
                }

                override fun onFallback() {
                    Log.e("SunForecastH2","5:fetchPredictionFromApi:updatePredictionsFreeUser1")
                    updateFreePredictions(locationCopy)
                }

                override fun onAuthFailure(generate: Boolean) {
                    Log.e("SunForecastH2","5:fetchPredictionFromApi:refreshToken")

                    // Without generate, an auth failure is ignored here and nothing further
                    // follows from this helper.
                    if (generate) {
                        tokenValid = false
                        fetchToken(true,locationCopy)
                    }
                }
            })
        apiClient.fetchQuality(token)
    }

    private fun reportStatus(status: Int) {

        // Status 1 goes out as 1 only after a premium fetch started by the refresh check;
        // otherwise it is shown as 4, so a premium fetch caused by fewer than five cached rows, or
        // any free-user run, reports D:4.
        if (status == API_SUCCESS_CACHED) {
            if (apiAccessed) {
                sunForecastHelperCallback.onDebugStatus("D:$status")
            } else {
                sunForecastHelperCallback.onDebugStatus("D:" + API_FALLBACK_CACHED)
            }
        } else {
            sunForecastHelperCallback.onDebugStatus("D:$status")
        }
    }

    private fun saveApiAccessTime(locationCopy: Location2) {

        // Rechecks the refresh condition and writes only while it still holds; the record uses the
        // same 3 and location name that hasApiAccess passes to OfflineCache, with the current time
        // in milliseconds.
        if (hasApiAccess(locationCopy)) {

            val data = CachedForecast(
                "NA",
                Calendar.getInstance().timeInMillis,
                locationCopy.getName(),
                3
            )

            val db = WeatherDatabase(context)
            db.saveOfflineData(data)
            db.close()
        }
    }

    private fun updateFreePredictions(locationCopy: Location2) {

        // Only the first cached prediction is delivered; an empty store yields null so the
        // callback still fires.
        val predictions: MutableList<LocationSample> = ArrayList()

        predictions.addAll(cache!!.getPredictions(locationCopy.getSortOrder().toLong()))

        if (predictions.size > 0) {

            val prediction = predictions[0]
            sunForecastHelperCallback.onFreePrediction(locationCopy, prediction)

        } else {

            Log.d(
                "SunForecastH2",
                "updatePredictionsFreeUserprediction not found"
            )
            sunForecastHelperCallback.onFreePrediction(locationCopy, null)
        }
    }

    /**
     * Builds the premium five-slot list from cached predictions, delivers it only when it ends
     * with exactly five entries, then reports the status.
     */
    private fun updateRVPredictions(status: Int) {

        Log.d("SunForecastH2", "updateRVPredictions:status$status")
        val locationCopy = location ?: return

        val locations: MutableList<LocationSample> = ArrayList()
        val rvLocations: MutableList<Location2> = ArrayList()
        rvLocations.add(locationCopy)
        ensureCache()

        // One shared empty sample fills every unused slot.
        val noPrediction = LocationSample()

        val predictions: MutableList<LocationSample> = ArrayList()

        predictions.addAll(cache!!.getPredictions(locationCopy.getSortOrder().toLong()))

        // With no rows only the raw status is sent, skipping reportStatus's remapping of 1.
        if (predictions.size == 0) {
            sunForecastHelperCallback.onDebugStatus("D:$status")
            return
        }

        // More than five predictions start from five placeholders so only coded items fill slots;
        // at five or fewer the list itself is used and then overwritten by code, so codes beyond
        // its size are skipped.
        if (predictions.size > 5) {
            locations.add(noPrediction)
            locations.add(noPrediction)
            locations.add(noPrediction)
            locations.add(noPrediction)
            locations.add(noPrediction)
        } else {
            locations.addAll(predictions)
        }

        // Each prediction whose code fits the list goes into the slot given by its code
        for (item in predictions.filter { it.getCode() < locations.size }) {
            // Example with five rows coded 2,0,1,4,3: the in-place overwrites leave slots holding
            // the rows coded 0 to 4 in order. With duplicate codes the later row wins; negative
            // codes pass the filter but match no branch.
            when (item.getCode()) {
                0 -> locations[0] = item
                1 -> locations[1] = item
                2 -> locations[2] = item
                3 -> locations[3] = item
                4 -> locations[4] = item
            }
        }

        // Fewer than five rows give a shorter list, so then only the status is reported.
        if (locations.size == 5) {
            sunForecastHelperCallback.onRvPredictions(rvLocations, locations)
        }
        reportStatus(status)
    }

    /**
     * Callers get the five-slot list with its single location, or one free prediction that may be
     * null, and debug text of the form D:<status>.
     */
    interface SunForecastCallback {
        fun onRvPredictions(
            locations: MutableList<*>,
            predictions: MutableList<*>
        )

        fun onFreePrediction(
            location: Location2,
            prediction: LocationSample?
        )

        fun onDebugStatus(text: String)
    }

    /**
     * Status codes compared or sent by reportStatus and the token error path.
     */
    companion object {
        private const val API_SUCCESS_CACHED = 1
        private const val API_FALLBACK_CACHED = 4
        private const val TOKEN_FAILURE = 5
    }
}

/*
 * Fetches second-feed aurora data through SkyHttp with no token, parsing an HTTP 200 body with
 * Gson and passing any other outcome on as the code and body.
 */
package app.api

import app.weather.AuroraDataV2
import com.google.gson.Gson

/**
 * Aurora readings of the second feed (solar wind, Kp, nowcast for a point).
 */
class AuroraV2Api {

    interface AuroraV2Listener {
        fun onSuccess(data: AuroraDataV2?)
        fun onError(errorCode: Int, errorMsg: String)
    }

    fun getAuroraV2(type: String, latitude: Double, longitude: Double, listener: AuroraV2Listener) {
        // type goes into the path as it is, without escaping.
        SkyHttp.get("aurora/v2/$type?lat=$latitude&long=$longitude", null) { code, body ->
            if (code == 200) {
                // Gson gives null for an empty body, so data can be null.
                listener.onSuccess(Gson().fromJson(body, AuroraDataV2::class.java))
            } else {
                listener.onError(code, body)
            }
        }
    }
}

/*
 * Fetches ACE aurora data for a point through SkyHttp with no token, parsing an HTTP 200 body with
 * Gson and passing any other outcome on as the code and body.
 */
package app.api

import app.weather.AuroraAllData
import com.google.gson.Gson

/**
 * Aurora readings of the first feed (ACE solar wind, Kp forecasts, probability for a point).
 */
class AuroraAceApi {

    interface AuroraAceListener {
        fun onSuccess(data: AuroraAllData?)
        fun onError(errorCode: Int, errorMsg: String)
    }

    fun getAuroraAce(latitude: Double, longitude: Double, listener: AuroraAceListener) {
        SkyHttp.get("aurora/v1/ace?lat=$latitude&long=$longitude", null) { code, body ->
            if (code == 200) {
                // Gson gives null for an empty body, so data can be null.
                listener.onSuccess(Gson().fromJson(body, AuroraAllData::class.java))
            } else {
                // A code of -1 means no answer came; the body then holds the exception text.
                listener.onError(code, body)
            }
        }
    }
}

/*
 * Requests a Sunburst token through TokenApiCall and relays the result to the caller's
 * TokenCallback, passing the reset flag through unchanged.
 */
package com.pa.weatherapps.helpers

import android.util.Log
import com.pa.appleweatherkit.network.TokenApiCall

class SunburstTokenHelper(private val tokenCallback: TokenCallback) {

    fun requestSunburstToken(reset: Boolean){
        Log.d("SunburstTH1","getToken")
        val call = TokenApiCall(object : TokenApiCall.TokenCallback {
            override fun onToken(token: String) {
                Log.d("SunburstTH1","getToken:found")
                tokenCallback.onToken(token)
            }
            override fun onTokenError(errorCode: Int, error: String) {
                Log.d("SunburstTH1","getToken:onTokenError"+error)
                // Errors keep their code, and the message gets a prefix: "timeout" becomes
                // "Token:Error:timeout".
                tokenCallback.onTokenError(errorCode, "Token:Error:${error}")
            }
        })
        call.getSunburstToken(reset)
    }

    interface TokenCallback {
        fun onToken(token: String)
        fun onTokenError(errorCode: Int, error: String)
    }

    companion object {

    }
}

/*
 * Supplies an access token to a TokenCallback, reusing the copy kept in default shared preferences
 * under "TOKEN", with its save time under "TOKEN_TIME", while it is no more than an hour old, and
 * otherwise fetching a new one through TokenApiCall. checkToken is the entry point. getToken
 * stores each fetched token with the current time before passing it on, and forwards errors with a
 * "Token:Error:" prefix.
 */
package com.pa.appleweatherkit.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import com.pa.appleweatherkit.network.TokenApiCall
import java.util.Calendar

class TokenHelper(private val context: Context, private val tokenCallback: TokenCallback) {

    interface TokenCallback {
        fun onToken(token: String)
        fun onTokenError(rc: Int, error: String)
    }

    fun checkToken() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val token: String? = prefs.getString("TOKEN", "")
        val tokenTime: Long = prefs.getLong("TOKEN_TIME", 0)
        // An absent key reads back as the "" default, so isEmpty covers both a never-saved and an
        // emptied token; a zero time also forces a fetch.
        if (tokenTime == 0L || token == null || token.isEmpty()) {
            Log.d(TAG, "checkToken:online1")
            getToken()
        } else {
            val calendar = Calendar.getInstance()
            val now = calendar.timeInMillis
            // a cached token is reused for one hour
            if (now > tokenTime + 60L * 60 * 1000) {
                Log.d(TAG, "checkToken:online2")
                getToken()
            } else {
                Log.d(TAG, "checkToken:cache")
                tokenCallback.onToken(token)
            }
        }
    }

    private fun getToken() {
        Log.d(TAG, "getToken")
        val tokenApiCall = TokenApiCall(object : TokenApiCall.TokenCallback {
            override fun onToken(token: String) {
                Log.d(TAG, "getToken:found")
                val prefs: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context)
                val calendar = Calendar.getInstance()
                prefs.edit().putLong("TOKEN_TIME", calendar.timeInMillis).apply()
                prefs.edit().putString("TOKEN", token).apply()
                tokenCallback.onToken(token)
            }

            override fun onTokenError(rc: Int, error: String) {
                Log.d(TAG, "getToken:onTokenError" + error)
                tokenCallback.onTokenError(rc, "Token:Error:" + error)
            }
        })
        tokenApiCall.getToken()
    }

    companion object {
        const val TAG = "TokenHelper1"
    }
}

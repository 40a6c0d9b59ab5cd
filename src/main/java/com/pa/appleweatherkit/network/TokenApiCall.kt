/*
 * Fetches a token string from a remote token service with Retrofit and reports it asynchronously
 * through the TokenCallback given to the constructor. Each public fetch builds its own OkHttp
 * client and Retrofit instance, creates the matching endpoint interface, posts a fixed request
 * body and enqueues the call. A 200 response with a non-null "result" field reaches onToken. Other
 * codes, a missing result and transport failures reach onTokenError. getSunburstToken chooses
 * between the API and DB endpoints by its flag, while getToken uses a separate endpoint and body
 * type.
 */
package com.pa.appleweatherkit.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pa.appleweatherkit.model.SunburstTokenBody
import com.pa.appleweatherkit.model.TokenBody
import com.pa.appleweatherkit.model.TokenResponse
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

class TokenApiCall(private val tokenCallback: TokenCallback) {

    companion object {
        const val TAG = "TokenApiCall"
        const val TOKEN_BASE_API_MTP = "https://token-node.example/"
        const val TOKEN_BASE_API = "https://token-service.example/"
    }

    interface TokenApi {
        @POST("getToken")
        @Headers("Content-Type: application/json")
        fun token(@Body body: TokenBody): Call<JsonObject>
    }

    interface SunburstTokenFromApi {
        @POST("getSunburstTokenFromApi")
        @Headers("Content-Type: application/json")
        fun getSunburstTokenFromApi(@Body body: SunburstTokenBody): Call<JsonObject>
    }

    interface SunburstTokenFromDb {
        @POST("getSunburstTokenFromDb")
        @Headers("Content-Type: application/json")
        fun getSunburstTokenFromDb(@Body body: SunburstTokenBody): Call<JsonObject>
    }

    /**
     * onTokenError receives the HTTP code, or -1234 when the request failed before any response
     * arrived.
     */
    interface TokenCallback {
        fun onToken(token: String)
        fun onTokenError(rc: Int, error: String)
    }

    /**
     * Connection failures are not retried and no response cache is used, so a dropped connection
     * goes straight to onFailure. Each timeout is 60 seconds.
     */
    private fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    /**
     * This runs once per fetch, so every call gets a fresh Retrofit instance and client.
     */
    private fun getRetroFit(): Retrofit {
        // All three endpoint interfaces share TOKEN_BASE_API, unless the "api.base.url" system
        // property points the app at another host. Gson is registered before scalars, so it
        // handles the JsonObject responses and JSON bodies.
        return Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", TOKEN_BASE_API))
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(getClient())
                .build()
    }

    /**
     * true asks the service to issue a token through the API endpoint. false reads it from the DB
     * endpoint. Both report through the same callback.
     */
    fun getSunburstToken(newToken: Boolean) {
        if (newToken) getSunburstTokenFromApi()
        else getSunburstTokenFromDb()
    }

    fun getSunburstTokenFromApi() {
        val api = getRetroFit().create(SunburstTokenFromApi::class.java)
        val tokenBody = SunburstTokenBody("org.sample.weather.client")
        val call = api.getSunburstTokenFromApi(tokenBody)
        // call.request() builds the request without sending it, so the URL can be logged before
        // the call is enqueued.
        Log.d(TAG, "getSunburstToken:url:" + call.request().url)
        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread.
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "getToken:ERROR:" + t.message)
                // -1234 marks a failure that has no HTTP status code.
                tokenCallback.onTokenError(-1234, "Error:onFailure: " + t.message)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.d(TAG, "getSunburstToken:RC:" + response.code())
                Log.d(TAG, "getSunburstToken:MS:" + response.message())
                // Only exactly 200 counts as success. A 201 or 204, for example, goes to
                // onTokenError with that code.
                if (response.code() == 200) {
                    // Gson returns null for a null body, which the safe call on the next line
                    // handles.
                    val result = Gson().fromJson(response.body(), TokenResponse::class.java)
                    // onToken is reached only when "result" is present. A missing result or body
                    // goes to onTokenError instead.
                    tokenCallback.onToken(result?.result ?: return tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body()))
                } else {
                    // For non-2xx codes Retrofit leaves body() null and the error body is not
                    // read, so the message ends in "null".
                    tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body())
                }
            }
        })
    }

    /**
     * This works like getSunburstTokenFromApi, except for the endpoint and the extra log line.
     */
    fun getSunburstTokenFromDb() {
        val api = getRetroFit().create(SunburstTokenFromDb::class.java)
        val tokenBody = SunburstTokenBody("org.sample.weather.client")
        Log.d(TAG, "getSunburstToken:tokenBody:org.sample.weather.client")
        val call = api.getSunburstTokenFromDb(tokenBody)
        Log.d(TAG, "getSunburstToken:url:" + call.request().url)
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "getToken:ERROR:" + t.message)
                tokenCallback.onTokenError(-1234, "Error:onFailure: " + t.message)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.d(TAG, "getSunburstToken:RC:" + response.code())
                Log.d(TAG, "getSunburstToken:MS:" + response.message())
                if (response.code() == 200) {
                    val result = Gson().fromJson(response.body(), TokenResponse::class.java)
                    // The "result" value goes to onToken. A null body or a missing field returns
                    // early through onTokenError with code 200.
                    tokenCallback.onToken(result?.result ?: return tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body()))
                } else {
                    tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body())
                }
            }
        })
    }

    fun getToken() {
        val api = getRetroFit().create(TokenApi::class.java)
        // hId is the issuer and sub values joined by a dot. expiresIn is sent as text, and this
        // client does no expiry handling of its own.
        val tokenBody = TokenBody(
                sub = "YOUR_SERVICE_ID",
                issuer = "YOUR_TEAM_ID",
                expiresIn = "1hr",
                keyid = "YOUR_KEY_ID",
                algorithm = "ES256",
                hId = "YOUR_TEAM_ID.YOUR_SERVICE_ID")
        val call = api.token(tokenBody)
        Log.d(TAG, "getToken:url:" + call.request().url)
        call.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "getToken:ERROR:" + t.message)
                tokenCallback.onTokenError(-1234, "Error:onFailure: " + t.message)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.d(TAG, "getToken:RC:" + response.code())
                Log.d(TAG, "getToken:MS:" + response.message())
                // As in the other fetches, any code other than 200 is treated as an error.
                if (response.code() == 200) {
                    val result = Gson().fromJson(response.body(), TokenResponse::class.java)
                    // If "result" is missing or the body is null, this returns early through
                    // onTokenError.
                    tokenCallback.onToken(result?.result ?: return tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body()))
                } else {
                    tokenCallback.onTokenError(response.code(), "Error:onSuccess: " + response.body())
                }
            }
        })
    }
}

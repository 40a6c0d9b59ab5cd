/*
 * Fetches the 27-day Kp outlook through Retrofit. Each getKpAurora27Day call builds a new Retrofit
 * client from the system property or AURORA_BASE_API, logs the request URL and enqueues the call.
 * Results reach the listener on the main thread, and success requires exactly HTTP 200 with a
 * parsed body.
 */
package app.api

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.weather.Kp27Data
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/**
 * The 27-day Kp index outlook, one entry a day. The base URL is read at call time from the
 * "api.base.url" system property.
 */
class Aurora27DayApi {

    interface Aurora27DayListener {
        fun onSuccess(response: Kp27Data)
        fun onError(message: String)
    }

    interface Kp27Day {
        @GET("aurora/kp27day")
        fun kp27Day(): Call<Kp27Data>
    }

    fun getKpAurora27Day(listener: Aurora27DayListener) {
        val api = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", AURORA_BASE_API))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(Kp27Day::class.java)
        val call = api.kp27Day()
        Log.d(TAG, "getKpAurora27Day:url:" + call.request().url)
        call.enqueue(object : Callback<Kp27Data> {
            override fun onResponse(call: Call<Kp27Data>, response: Response<Kp27Data>) {
                val body = response.body()
                // Any other code, including 204, and a null body all go to onError.
                if (response.code() == 200 && body != null) {
                    listener.onSuccess(body)
                } else {
                    listener.onError("Error: " + response.code() + " " + response.message())
                }
            }

            override fun onFailure(call: Call<Kp27Data>, t: Throwable) {
                // A throwable without a message gives "Error: null".
                listener.onError("Error: " + t.message)
            }
        })
    }

    companion object {
        private const val TAG = "Aurora27DayApi"
        const val AURORA_BASE_API = "https://aurora-service.example/"
    }
}

/*
 * Requests a 16-day daily forecast with Retrofit. fetchForecast builds a client from the system
 * property or OWM_BASE_API, logs the URL and enqueues; with no executor set, Retrofit uses its
 * Android default and calls back on the main thread. Only HTTP 200 with a body counts as success;
 * any other response reports its code and message, and a failed call reports -1.
 */
package app.api

import android.util.Log
import app.weather.WeatherForecast
import com.google.android.gms.maps.model.LatLng
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * OpenWeatherMap's 16-day daily forecast for one point (the week page's premium extension). The
 * base URL is read at call time from the "api.base.url" system property.
 */
class OwmForecastClient {

    interface ForecastCallback {
        fun onSuccess(response: WeatherForecast)
        fun onError(code: Int, message: String?)
    }

    interface OwmDaily {
        @GET("data/2.5/forecast/daily")
        fun daily(
            @Query("lat") latitude: Double,
            @Query("lon") longitude: Double,
            @Query("cnt") count: Int,
            @Query("lang") language: String
        ): Call<WeatherForecast>
    }

    fun fetchForecast(latLng: LatLng, language: String, callback: ForecastCallback) {
        val api = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", OWM_BASE_API))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OwmDaily::class.java)
        // Always asks for 16 days; the language code is passed through as it is.
        val call = api.daily(latLng.latitude, latLng.longitude, 16, language)
        Log.d(TAG, "fetchForecast:url:" + call.request().url)
        call.enqueue(object : Callback<WeatherForecast> {
            override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                val body = response.body()
                if (response.code() == 200 && body != null) {
                    callback.onSuccess(body)
                } else {
                    // The reason phrase can be empty, for example over HTTP/2.
                    callback.onError(response.code(), response.message())
                }
            }

            override fun onFailure(call: Call<WeatherForecast>, t: Throwable) {
                // -1 stands for "no HTTP response", and the message may be null.
                callback.onError(-1, t.message)
            }
        })
    }

    companion object {
        private const val TAG = "OwmForecastClient"
        const val OWM_BASE_API = "https://api.openweathermap.org/"
    }
}

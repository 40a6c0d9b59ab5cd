/*
 * Fetches weather data from the WeatherKit REST service through Retrofit and OkHttp and passes the
 * parsed results to callbacks supplied by the caller. Each public method builds a new Retrofit
 * instance and client, creates the WeatherKit proxy, and enqueues the call asynchronously, so it
 * returns before any result arrives. On HTTP 200 the Gson JSON tree is converted into a model or a
 * list. Any other status goes to the matching error callback, and so does a transport failure,
 * using a negative code. The constructor token is added to every request by an interceptor.
 */
package com.pa.appleweatherkit.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pa.appleweatherkit.model.AwkForecast
import com.pa.appleweatherkit.model.ForecastDaily
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * The token is sent unchanged as a bearer credential on every request this instance makes.
 */
class WeatherKitApiCall(private val token: String) {

    /**
     * The callback fires later on Retrofit's callback executor. The result is nullable because
     * Gson returns null when the response body is null.
     */
    fun getForecast(
        latitude:Double,
        longitude:Double,
        country:String,
        timezone:String,
        awkForecastCallback:AwkForecastCallback
    ) {
        val weatherKit = getRetroFit().create(WeatherKit::class.java)
        val call = weatherKit.forecastAll(latitude=latitude, longitude=longitude, country=country, timezone=timezone)
        // Calling request() only builds the request so the URL can be logged. The request is not
        // sent here.
        Log.d(TAG, "getForecast:url:${call.request().url}")
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.d(TAG, "getForecast:RC:${response.code()}")
                Log.d(TAG, "getForecast:RS:${response.body()}")
                Log.d(TAG, "getForecast:MS:${response.message()}")
                // Only an exact 200 counts as success. Every other code, including other 2xx
                // codes, goes to the error callback with that code passed through.
                if (response.code() == 200) {
                    val result = Gson().fromJson<AwkForecast>(
                        response.body(),
                        AwkForecast::class.java
                    )
                    Log.d(TAG, "getForecast:result:$result")
                    awkForecastCallback.onAwkForecast(result)
                } else {
                    awkForecastCallback.onAwkForecastError(response.code(), "Error:onSuccess: ${response.body()}")
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "getForecast:onFailure:${t.message}")
                // The negative code is outside the HTTP status range, so callers can tell a
                // failure with no response apart from an HTTP error.
                awkForecastCallback.onAwkForecastError(-1235, "Error:onFailure: ${t.message}")
            }
        })
    }

    /**
     * Asks which data sets are available at a coordinate.
     */
    fun getWeatherSet(latitude:Double, longitude:Double, listener:WeatherSetListener){
        val weatherKit = getRetroFit().create(WeatherKit::class.java)
        val call = weatherKit.weatherSet(latitude, longitude)
        Log.d(TAG, "getWeatherSet:url:${call.request().url}")
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                Log.d(TAG, "getWeatherSet:RC:${response.code()}")
                Log.d(TAG, "getWeatherSet:RS:${response.body()}")
                Log.d(TAG, "getWeatherSet:MS:${response.message()}")
                if (response.code() == 200) {
                    // The response is a JSON array of strings turned into a list. For example,
                    // ["currentWeather","forecastDaily"] becomes a list with two names, and an
                    // empty array gives an empty list.
                    val weatherSet = Gson().fromJson<Array<String>>(
                        response.body(),
                        Array<String>::class.java
                    ).toList()
                    listener.onWeatherSet(weatherSet)
                } else {
                    listener.onWeatherSetError(response.code(), "Error:onSuccess: ${response.body()}")
                }
            }
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                Log.d(TAG, "getWeatherSet:ERROR:${t.message}")
                // This path uses a different negative code from the two forecast methods.
                listener.onWeatherSetError(-123, "Error:onFailure: ${t.message}")
            }

        })
    }

    /**
     * Requests only the daily forecast, starting from dailyStart.
     */
    fun getCustomWeeklyForecast(latitude:Double, longitude:Double, dailyStart:String, customWeeklyForecastCallback:CustomWeeklyForecastCallback){
        val weatherKit = getRetroFit().create(WeatherKit::class.java)
        val call = weatherKit.customDailyForecast(latitude=latitude, longitude=longitude, dailyStart=dailyStart)
        Log.d(TAG, "getCustomWeeklyForecast:url:${call.request().url}")
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.d(TAG, "getCustomWeeklyForecast:RC:${response.code()}")
                Log.d(TAG, "getCustomWeeklyForecast:RS:${response.body()}")
                Log.d(TAG, "getCustomWeeklyForecast:MS:${response.message()}")
                if (response.code() == 200) {
                    // Only the forecastDaily member of the response object is deserialized. If
                    // that member is missing, get returns null and the callback receives null.
                    val result = Gson().fromJson<ForecastDaily>(
                        response.body()?.get("forecastDaily"),
                        ForecastDaily::class.java
                    )
                    Log.d(TAG, "getCustomWeeklyForecast:result:$result")
                    customWeeklyForecastCallback.onCustomWeeklyForecast(result)
                } else {
                    customWeeklyForecastCallback.onCustomWeeklyForecastError(response.code(), "Error:onSuccess: ${response.body()}")
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(TAG, "getCustomWeeklyForecast:ERROR:${t.message}")
                customWeeklyForecastCallback.onCustomWeeklyForecastError(-1235, "Error:onFailure: ${t.message}")
            }
        })
    }

    /**
     * Redirects are followed, failed connections are not retried, and there is no response cache.
     * Connect, read and write each allow up to 300 seconds.
     */
    private fun getClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(false)
            .cache(null)
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            // Every request carries the bearer token
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $token").build()
                // The copy with the Authorization header is the request that gets sent. The
                // original request from the chain is left without it.
                chain.proceed(request)
            }.build()
    }

    /**
     * Relative paths in WeatherKit resolve against this base URL, so an override set through the
     * api.base.url system property should end with a slash like the default does.
     */
    private fun getRetroFit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", WEATHER_KIT_BASE_API))
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(getClient())
            .build()
    }

    interface WeatherKit {

        /**
         * Each dataSets parameter adds its own query entry, in parameter order. For example, a
         * call for 37.0, -122.0 produces
         * api/v1/weather/en/37.0/-122.0?country=…&timezone=…&dataSets=currentWeather&dataSets=forecastDaily
         * and so on for all five sets. Because timezone is marked encoded, its value is inserted
         * without escaping.
         */
        @GET("api/v1/weather/{language}/{latitude}/{longitude}")
        fun forecastAll(
            @Path(value = "latitude", encoded = true) latitude: Double,
            @Path(value = "longitude", encoded = true) longitude: Double,
            @Path(value = "language", encoded = true) language: String = "en",
            @Query("country") country: String,
            @Query("timezone", encoded = true) timezone: String,
            @Query("dataSets") dataSets: String = "currentWeather",
            @Query("dataSets") dataSets1: String = "forecastDaily",
            @Query("dataSets") dataSets2: String = "forecastHourly",
            @Query("dataSets") dataSets3: String = "forecastNextHour",
            @Query("dataSets") dataSets4: String = "weatherAlerts"
        ): Call<JsonObject>


        /**
         * This uses the same endpoint as forecastAll but asks for a single data set. dailyStart is
         * sent as a query value exactly as the caller passed it.
         */
        @GET("api/v1/weather/{language}/{latitude}/{longitude}")
        fun customDailyForecast(
            @Path(value = "latitude", encoded = true) latitude: Double,
            @Path(value = "longitude", encoded = true) longitude: Double,
            @Path(value = "language", encoded = true) language: String = "en",
            @Query("dataSets") dataSets1: String = "forecastDaily",
            @Query("dailyStart") dailyStart: String
        ): Call<JsonObject>

        /**
         * This call returns a bare JSON array, which is why its type is JsonArray rather than
         * JsonObject.
         */
        @GET("api/v1/availability/{latitude}/{longitude}")
        fun weatherSet(
            @Path(value = "latitude", encoded = true) latitude: Double,
            @Path(value = "longitude", encoded = true) longitude: Double
        ): Call<JsonArray>
    }

    /**
     * Exactly one of the two methods is called for each request.
     */
    interface AwkForecastCallback {
        fun onAwkForecast(result:AwkForecast?)
        fun onAwkForecastError(rc:Int, error:String)
    }

    /**
     * Error text includes either the response body or the failure message.
     */
    interface WeatherSetListener{
        fun onWeatherSet(result:List<String>)
        fun onWeatherSetError(rc:Int, error:String)
    }

    /**
     * The error method receives either the HTTP code or a negative code for a failure with no
     * response.
     */
    interface CustomWeeklyForecastCallback{
        fun onCustomWeeklyForecast(result:ForecastDaily?)
        fun onCustomWeeklyForecastError(rc: Int, error: String)
    }

    companion object {
        /**
         * This log tag is shared by all three request methods.
         */
        const val TAG = "AllWeatherKitApi1"
        /**
         * This is the default base URL, used when the api.base.url system property is not set.
         */
        const val WEATHER_KIT_BASE_API = "https://weatherkit.apple.com/"
    }
}

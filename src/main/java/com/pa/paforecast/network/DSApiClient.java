/*
 * Builds and caches the Retrofit instances used for forecast calls. The forecast instance takes
 * its base URL from a system property and is rebuilt whenever that URL changes; it uses an OkHttp
 * client with long timeouts. The second instance takes its base URL from the prefix of a format
 * string and uses Retrofit's default client.
 */
package com.pa.paforecast.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DSApiClient {
    private static Retrofit forecastRetrofit = null;
    private static Retrofit timeMachineRetrofit;
    private static final String FORCAST_REQUEST_URL = "https://api.darksky.net/forecast/";
    /**
     * Holds %s placeholders meant for String.format. Only the part before the first placeholder
     * is used here, as the base URL.
     */
    private static final String TIME_MACHINE_REQUEST_URL =
            "https://api.darksky.net/forecast/%s/%s,%s,%s?%s&%s&%s";

    /**
     * Returns a fresh client on each call. It follows redirects, does not retry after a connection
     * failure, keeps no response cache and uses 150-second connect, write and read timeouts.
     */
    private static OkHttpClient getClient(){
        return new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .connectTimeout(150, TimeUnit.SECONDS)
                .writeTimeout(150,TimeUnit.SECONDS)
                .readTimeout(150,TimeUnit.SECONDS)
                .build();
    }

    /**
     * The base URL is read from the "api.base.url" setting on each call; a changed setting builds
     * a new instance.
     */
    public static Retrofit getForecastRequest() {
        String baseUrl = System.getProperty("api.base.url", FORCAST_REQUEST_URL.replace("forecast/", "")) + "forecast/";
        if (forecastRetrofit == null || !forecastRetrofit.baseUrl().toString().equals(baseUrl)) {
            forecastRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClient())
                    .build();

        }
        return forecastRetrofit;
    }

    public static Retrofit getTimeMachineRequest() {
        if (timeMachineRetrofit == null) {
            timeMachineRetrofit = new Retrofit.Builder()
                    .baseUrl(TIME_MACHINE_REQUEST_URL.substring(0, TIME_MACHINE_REQUEST_URL.indexOf("%s")))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }
        return timeMachineRetrofit;
    }
}

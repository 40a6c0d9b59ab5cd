/*
 * Declares the forecast GET call for Retrofit. The key and location are put into the path without
 * percent-encoding, relative to the instance's base URL, and each map entry becomes a query
 * parameter.
 */
package com.pa.paforecast.network;

import com.pa.paforecast.model.MyForecast;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DSApis {

    @GET("{apiKey}/{location}")
    Call<MyForecast> getForecast(@Path(value = "apiKey", encoded = true) String apiKey,
                                      @Path(value = "location", encoded = true) String path,
                                      @QueryMap Map<String, String> params);
}

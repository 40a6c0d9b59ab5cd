/*
 * Holds one configured OkHttp client and uses it to fetch the tile set's version.json
 * asynchronously, decoded by Gson into a MapFeature. The constructor fixes the timeouts, disables
 * the response cache and retries after connection failures, and passes the builder through
 * TlsSupport.enableTls before building it.
 */
package com.pa.weatherapps.data.network;

import app.api.TlsSupport;

import app.map.MapFeature;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class TileVersionClient {
  private final OkHttpClient client;

  public TileVersionClient() {
    OkHttpClient.Builder baseBuilder = new OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(false)
        .cache(null);

    baseBuilder = baseBuilder.connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS);

    client = TlsSupport.enableTls(baseBuilder).build();
  }

  /**
   * The host is read from the "api.base.url" system property at each call; the tile set's path
   * lies under it.
   */
  public void getMapVersion(Callback<MapFeature> cb) {
    // A new Retrofit is built on every call around the one shared client; the base URL ends with a
    // slash so that version.json resolves beneath the tile path.
    Retrofit adapter = new Retrofit.Builder()
        .client(client)
        .baseUrl(System.getProperty("api.base.url", "https://s3.amazonaws.com/") + "lightpollutionmap/lptiles2/")
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    adapter.create(VersionService.class).fetchVersion().enqueue(cb);
  }

  // Api interface

  private interface VersionService {
    @GET("version.json")
    Call<MapFeature> fetchVersion();
  }
}

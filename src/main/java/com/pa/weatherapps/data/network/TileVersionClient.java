package com.pa.weatherapps.data.network;

import app.api.TlsSupport;

import app.map.MapFeature;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

public class TileVersionClient {
  private final VersionService service;

  /**
   * Redirects followed, no retry on connection failure, no HTTP cache, so each fetch goes to the
   * network.
   */
  public TileVersionClient() {
    OkHttpClient.Builder baseBuilder = new OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(false)
        .cache(null);

    baseBuilder = baseBuilder.connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS);

    // The TLS helper wraps the configured builder, so the timeouts set above carry over.
    final OkHttpClient client = TlsSupport.enableTls(baseBuilder).build();
    Retrofit adapter = new Retrofit.Builder()
        .client(client)
        .baseUrl("https://s3.amazonaws.com/lightpollutionmap/lptiles2")
        .addConverterFactory(ScalarsConverterFactory.create())
        .build();

    service = adapter.create(VersionService.class);
  }

  public void fetchVersion(Callback cb) {
    service.fetchVersion(cb);
  }

  // Api interface

  private interface VersionService {
    /**
     * The leading slash makes the path resolve from the host root, dropping the base URL's path
     * segment.
     */
    @GET("/version.json")
    void fetchVersion(Callback<MapFeature> cb);
  }
}

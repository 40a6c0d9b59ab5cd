/*
 * Lazily creates one shared TileVersionClient on the first getInstance call and returns it on
 * every later call.
 */
package com.pa.weatherapps.data.network;

public abstract class ApiClientHolder {
  private static TileVersionClient instance;

  public static TileVersionClient getInstance() {
    if (instance == null) {
      instance = new TileVersionClient();
    }
    return instance;
  }
}

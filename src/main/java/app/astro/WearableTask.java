/*
 * Packs the arguments of one WearableSync.send call so the call can be handed to a thread or
 * executor and run later. All fields are fixed at construction, so each run sends the same path,
 * payload and key and reports to the same callback.
 */
package app.astro;

import android.content.Context;

import java.io.Serializable;

/**
 * One send to the watch, run on its own thread because WearableSync.send waits for the result.
 */
public class WearableTask implements Runnable {

  private final String path;
  private final Serializable data;
  private final String key;
  private final Context context;
  private final WearableSync.SendCallback callback;

  public WearableTask(String path, Serializable data, String key, Context context,
      WearableSync.SendCallback callback) {
    this.path = path;
    this.data = data;
    this.key = key;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void run() {
    WearableSync.send(path, data, key, context, callback);
  }
}

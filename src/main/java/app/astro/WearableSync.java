/*
 * Sends a Serializable value to connected wearables as a Data Layer item. The value is turned into
 * JSON with Gson, stored under one key in a data map at the given path, marked urgent and put
 * through the data client. send blocks the calling thread until the put finishes, while
 * sendCurrentWeather hands the work to a new thread. The optional callback reports the path on
 * success or on failure.
 */
package app.astro;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import app.settings.SettingsEntry;

/**
 * Handles sending data to the wearable device and the logic to structure it in paths.
 */
public abstract class WearableSync {

  /**
   * Called when a send completes or fails.
   */
  public interface SendCallback {
    void onSendSucceeded(String path);
    void onSendFailed(String path);
  }

  /**
   * Runs synchronously: sendDataItem waits with Tasks.await, which the Play services tasks library
   * rejects on the main thread, so call this from a worker thread.
   */
  public static void send(final String path, final Serializable data, final String key, Context context,
      SendCallback callback) {
    sendDataItem(path, data, key, context, callback);
  }

  private static void sendDataItem(final String path, final Serializable data, final String key,
      Context context, SendCallback callback) {
    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);

    String json = new Gson().toJson(data);
    putDataMapRequest.getDataMap().putString(key, json);

    PutDataRequest request = putDataMapRequest.asPutDataRequest();
    request.setUrgent();

    Task<DataItem> putDataTask = Wearable.getDataClient(context).putDataItem(request);

    try {
      // Blocks until the put completes; an execution failure and an interruption both end in
      // onSendFailed, and the null checks make the callback optional.
      Tasks.await(putDataTask);

      if (callback != null) {
        callback.onSendSucceeded(path);
      }
    } catch (ExecutionException | InterruptedException exception) {
      exception.printStackTrace();

      if (callback != null) {
        callback.onSendFailed(path);
      }
    }
  }

  private static void sendInBackground(Context context, String key, final Serializable data, final String path,
      SendCallback callback) {
    // The argument order differs here: this method takes context and key first, but WearableTask
    // takes path, data, key, context.
    Runnable r = new WearableTask(path, data, key, context, callback);
    new Thread(r).start();
  }

  public static void sendCurrentWeather(Context context, SettingsEntry settings) {
    sendInBackground(context, "current_weather", settings, "/current_weather", null);
  }
}

/*
 * Provides historical forecasts for one fixed location. A single-time lookup reads a stored row
 * near the requested instant from WeatherDatabase and, when there is none, fetches one through
 * ForecastFetcher and blocks by polling until the callback answers. A background loop runs that
 * lookup for each of the ten years before a date, reports progress after each year and then
 * delivers the collected forecasts, on the UI thread when the context is an Activity.
 * getLastValidForecast reads the latest valid stored forecast row for the same location.
 */
package com.pa.weatherapps.helpers;

import app.api.ForecastFetcher;
import app.database.WeatherDatabase;
import app.log.DebugLog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.data.network.ProgressListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ForecastHelper {

    private final Context context;

    private final LatLng location;

    /**
     * Last forecast produced by getTimeMachineForecastSync; cleared at the start of each call and
     * then set from the stored row or the fetch callback.
     */
    private MyForecast cachedForecast;

    /**
     * Static, so shared by every instance: set when a lookup starts and cleared once its result is
     * known.
     */
    private static final AtomicBoolean syncInProgress = new AtomicBoolean(false);
    private static final AtomicBoolean pendingFlag = new AtomicBoolean(false);

    public ForecastHelper(Context context, LatLng l) {
        this.context = context;
        this.location = l;
    }

    /**
     * Walks back one year at a time from date, ten times, keeping only forecasts that have hourly
     * data. The task flag is checked before each year, and once it is true the method returns
     * without delivering anything. Progress after year n is n/10, so year 3 reports 0.3.
     */
    private void buildTimeMachineForecasts(Calendar date, AtomicBoolean task, ProgressListener callback) {
        // Works on a copy in date's time zone, so the caller's Calendar is never moved.
        Calendar query = Calendar.getInstance();
        query.setTimeZone(date.getTimeZone());
        query.setTimeInMillis(date.getTimeInMillis());

        MyForecast f;
        ArrayList<MyForecast> forects = new ArrayList<>();
        final int MAX_YEARS_AGO = 10;
        for (int yearsAgo = 1; yearsAgo <= MAX_YEARS_AGO; yearsAgo++) {
            if (task.get())
                return;

            query.add(Calendar.YEAR, -1);

            f = this.getTimeMachineForecastSync(query.getTimeInMillis(), true);
            if (f != null && f.getHourly() != null) {
                forects.add(f);
            }
            float progress = (float) yearsAgo / MAX_YEARS_AGO;
            if (context instanceof Activity) {
                try {
                    ((Activity) context).runOnUiThread(() -> reportProgress(callback, progress));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                callback.onProgress(progress);
            }
        }

        final MyForecast[] result = forects.toArray(new MyForecast[0]);
        if (context instanceof Activity) {
            try {
                ((Activity) context).runOnUiThread(() -> deliverForecasts(result, callback));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Fewer than five usable years goes to onStart instead of onResult: four results call
            // onStart, five call onResult.
            if (result.length < 5) {
                callback.onStart();
            } else {
                callback.onResult(result);
            }
        }
    }

    /**
     * Runs the ten-year loop on a new thread because each lookup can block while it polls for a
     * fetch.
     */
    public void loadTimeMachineAsync(Calendar date, AtomicBoolean task, ProgressListener callback) {
        new Thread(() -> buildTimeMachineForecasts(date, task, callback)).start();
    }

    private static void reportProgress(ProgressListener callback, float progress) {
        callback.onProgress(progress);
    }

    /**
     * Same five-forecast threshold as the non-Activity branch of buildTimeMachineForecasts.
     */
    private static void deliverForecasts(MyForecast[] result, ProgressListener callback) {
        if (result.length < 5) {
            callback.onStart();
        } else {
            callback.onResult(result);
        }
    }

    /**
     * Returns the stored forecast nearest to targetUtcMillis when one exists. Otherwise it fetches
     * one, saves it only when autoSync is true and it is non-null, and returns null on a fetch
     * error.
     */
    public MyForecast getTimeMachineForecastSync(final long targetUtcMillis, boolean autoSync) {
        // Each call waits on its own flag and result, so concurrent calls do not clear each other's wait.
        syncInProgress.set(true);
        final AtomicBoolean waiting = new AtomicBoolean(true);
        final AtomicReference<MyForecast> result = new AtomicReference<>();

        cachedForecast = null;
        WeatherDatabase db = new WeatherDatabase(context);

        Cursor timeMachineForecast = db.getTmForecastNear(location, targetUtcMillis);
        DebugLog.log("ForecastHelper", "getTimeMachineForecastSync:", "lastForecasts::" + timeMachineForecast);
        if (timeMachineForecast != null) {
            byte[] forecastBytes = timeMachineForecast.getBlob(timeMachineForecast.getColumnIndex("forecast_response"));
            // Decoded with the platform default charset, UTF-8 on Android, then parsed by Gson.
            String json = new String(forecastBytes);
            Gson gson = new Gson();
            result.set(gson.fromJson(json, MyForecast.class));
            cachedForecast = result.get();
            timeMachineForecast.close();
        }
        DebugLog.log("ForecastHelper", "getTimeMachineForecastSync:", "machineForecastSync::" + result.get());
        db.close();
        if (result.get() == null) {
            // The fetch takes seconds, so 86,400,000 ms is passed as 86,400.
            ForecastFetcher.fetchForecast(location, targetUtcMillis / 1000L,
                    new ForecastFetcher.ForecastCallback() {
                        @Override
                        public void onForecast(MyForecast forecast) {
                            if (forecast != null && autoSync) {
                                db.saveTmForecast(location, forecast, targetUtcMillis);
                                db.close();
                            }
                            result.set(forecast);
                            cachedForecast = forecast;
                            waiting.set(false);
                            syncInProgress.set(false);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // On error the result stays null, so the method returns null.
                            waiting.set(false);
                            syncInProgress.set(false);
                        }
                    }
            );
        } else {
            waiting.set(false);
            syncInProgress.set(false);
        }
        // Block until the fetch callback clears the flag.
        while (waiting.get()) {
            try {
                DebugLog.log("ForecastHelper", "getTimeMachineForecastSync:", "Thread::");
                // With a 500 ms sleep, the result is picked up up to half a second after the
                // callback sets it.
                Thread.sleep(500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        DebugLog.log("ForecastHelper", "getTimeMachineForecastSync:", "machineForecastSyncRet::" + result.get());
        return result.get();
    }

    /**
     * Reads the stored valid forecast row for the location and parses its forecast_response blob.
     * It returns null when no row is found and never fetches from the network.
     */
    public MyForecast getLastValidForecast() {
        WeatherDatabase db = new WeatherDatabase(context);
        Cursor lastValidForecasts = db.getValidForecast(location);
        DebugLog.log("ForecastHelper", "getLastValidForecast:", "lastValidForecasts::" + lastValidForecasts);
        MyForecast lastForecast = null;
        if (lastValidForecasts != null) {
            byte[] forecastBytes = lastValidForecasts.getBlob(lastValidForecasts.getColumnIndex("forecast_response"));
            String json = new String(forecastBytes);
            Gson gson = new Gson();
            lastForecast = gson.fromJson(json, MyForecast.class);
            lastValidForecasts.close();
        }
        db.close();
        return lastForecast;
    }
}

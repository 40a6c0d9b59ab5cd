/*
 * Loads a forecast for one location and day, first from the local weather database and otherwise
 * from ForecastFetcher, and either returns it or hands it to a callback. fetchAsync starts a new
 * thread that runs deliverAsync. deliverAsync calls the blocking loadForecast and then passes the
 * result to deliverForecast, on the UI thread when the context is an Activity. loadForecast keeps
 * its result in the instance field forecast. The fetch callback also writes that field before it
 * clears the per-call waiting flag that ends the polling loop.
 */
package com.pa.weatherapps.helpers;

import app.api.ForecastFetcher;
import app.database.WeatherDatabase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pa.paforecast.model.MyForecast;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForecastHelper2 {
    
    private final Context context;
    private final LatLng location;
    /**
     * Written by loadForecast and by the fetch callback, and reset to null at the start of every
     * load.
     */
    private MyForecast forecast;
    
    /**
     * Static flags, so every instance shares them; each load waits on a flag of its own, so one
     * load finishing does not end the wait of another.
     */
    private static final AtomicBoolean sRunning = new AtomicBoolean(false);
    private static final AtomicBoolean sWaiting = new AtomicBoolean(false);
    
    public ForecastHelper2(Context context, LatLng location) {
        this.context = context;
        this.location = location;
    }
    
    /**
     * A null forecast goes to onError and any other forecast goes to onForecast, so the callback
     * gets exactly one of the two.
     */
    private static void deliverForecast(
            MyForecast forecast, ForecastFetcher.ForecastCallback callback) {
        
        if (forecast != null) {
            callback.onForecast(forecast);
        } else {
            callback.onError("");
        }
    }
    
    /**
     * Runs on the thread started by fetchAsync, so the blocking loadForecast does not hold up the
     * caller's thread.
     */
    private void deliverAsync(
            long dayMillis,
            boolean saveToDb,
            ForecastFetcher.ForecastCallback callback) {
        
        MyForecast result = loadForecast(dayMillis, saveToDb);
        
        // Only an Activity can post to its UI thread; with any other context the callback below
        // runs on this background thread.
        if (context instanceof Activity) {
            try {
                ((Activity) context).runOnUiThread(
                        () -> deliverForecast(result, callback));
            } catch (Exception e) {
                // If posting fails, the exception is only printed and the callback is not called
                // at all.
                e.printStackTrace();
            }
        } else {
            
            if (result != null) {
                callback.onForecast(result);
            } else {
                callback.onError("");
            }
        }
        
        // loadForecast waits on its own flag, so clearing this shared one has no effect on it.
        sWaiting.set(false);
    }
    
    public void fetchAsync(
            long dayMillis,
            boolean saveToDb,
            ForecastFetcher.ForecastCallback callback) {
        
        // Each call starts its own thread, and the result arrives only through the callback.
        new Thread(() -> deliverAsync(dayMillis, saveToDb, callback)).start();
    }
    
    /**
     * Blocks the calling thread, polling every 500 ms, until a result is known. Returns null when
     * neither the database nor the fetch yields a forecast.
     */
    public MyForecast loadForecast(long dayMillis, boolean saveToDb) {
        
        Log.d("ForecastHelperr", "getTimeMachineForecast:saveToDb" + saveToDb);
        
        forecast = null;
        // Starts true and is cleared either right away on a database hit or by whichever fetch
        // callback runs.
        final AtomicBoolean waiting = new AtomicBoolean(true);
        
        WeatherDatabase db = new WeatherDatabase(context);
        Cursor c = db.getTmForecastNear(location, dayMillis);
        
        Log.d("ForecastHelperr", "getTimeMachineForecast:lastForecasts" + c);
        
        
        // With a non-null cursor, the stored JSON text in its forecast_response blob is parsed
        // into a MyForecast.
        if (c != null) {
            forecast = new Gson().fromJson(
                    new String(c.getBlob(c.getColumnIndex("forecast_response"))),
                    MyForecast.class);
            c.close();
        }
        
        db.close();
        
        if (forecast == null) {
            // The day is passed in whole seconds: dayMillis / 1000 turns 86400000 into 86400 and
            // drops any leftover milliseconds.
            ForecastFetcher.fetchForecast(location, dayMillis / 1000,
                    new ForecastFetcher.ForecastCallback() {
                        @Override
                        public void onError(String message) {
                            // forecast stays null here, so loadForecast returns null and the async
                            // path reports onError.
                            waiting.set(false);
                        }
                        
                        @Override
                        public void onForecast(MyForecast result) {
                            Log.d("ForecastHelperr",
                                    "getTimeMachineForecast:forecast:" + result);
                            if (result != null) {
                                
                                // A result is saved only when it is non-null and the caller passed
                                // saveToDb as true.
                                if (saveToDb) {
                                    Log.d("ForecastHelperr",
                                            "getTimeMachineForecast:forecast:" + result + "_" + saveToDb);
                                    Log.d("ForecastHelperr",
                                            "getTimeMachineForecast:dayMillis:" + dayMillis);
                                    
                                    db.saveTmForecast(location, result, dayMillis);
                                    db.close();
                                }
                            }
                            
                            // Assigned before the flag is cleared, so the polling loop sees the
                            // new value once it reads false.
                            forecast = result;
                            waiting.set(false);
                        }
                    });
        } else {
            // A database hit needs no fetch, so the loop below exits on its first check.
            waiting.set(false);
        }
        
        
        Log.d("ForecastHelperr", "getTimeMachineForecast:machineForecastSync:" + forecast);
        // Block until the pending fetch has delivered its result
        while (waiting.get()) {
            try {
                
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return forecast;
    }
    
}

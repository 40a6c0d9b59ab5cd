/*
 * Callback contract for a task that reports its start, fractional progress and a result array.
 */
package com.pa.weatherapps.data.network;

public interface ProgressListener {
    public void onStart();
    public void onResult(Object[] result);
    public void onProgress(float progress) ;
}

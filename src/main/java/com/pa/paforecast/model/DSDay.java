/*
 * Both times are primitive longs, so a missing field reads as 0 and cannot be told apart from the
 * epoch.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * One day of a Dark Sky forecast; times in epoch seconds.
 */
public class DSDay {

    @SerializedName("sunriseTime")
    private long sunriseTime;
    @SerializedName("sunsetTime")
    private long sunsetTime;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}

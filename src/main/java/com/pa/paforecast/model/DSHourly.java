/*
 * Wraps the hours of the hourly block with its summary text and icon; every field stays null when
 * the response omits it, so data may be null.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The hourly block of a Dark Sky forecast.
 */
public class DSHourly {

    @SerializedName("summary")
    private String summary;
    @SerializedName("icon")
    private String icon;
    @SerializedName("data")
    private ArrayList<DSHour> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<DSHour> getData() {
        return data;
    }
}

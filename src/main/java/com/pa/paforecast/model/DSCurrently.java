/*
 * Gson fills the one mapped field; icon stays null when the response lacks it.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * The current conditions of a Dark Sky forecast.
 */
public class DSCurrently {

    @SerializedName("icon")
    private String icon;

    public String getIcon() {
        return icon;
    }
}

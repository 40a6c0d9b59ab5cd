/*
 * Gson fills data from the response; it stays null, not empty, when absent.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The daily block of a Dark Sky forecast.
 */
public class DSDaily {

    @SerializedName("data")
    private ArrayList<DSDay> data;

    public ArrayList<DSDay> getData() {
        return data;
    }
}

/*
 * Holds one forecast response as parsed by Gson. Each field is filled from the JSON key named in
 * its @SerializedName, and nested blocks map to their own model classes. The plain getters and
 * setters do no checks or copying, so callers share the same list and objects. Keys missing from
 * the JSON leave object fields null and latitude and longitude at 0.0.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyForecast {

    /**
     * Stays null when the response has no alerts key, so callers must check before iterating; a
     * missing key does not become an empty list.
     */
    @SerializedName("alerts")
    private ArrayList<DSAlerts> alerts;
    @SerializedName("currently")
    private DSCurrently currently;
    @SerializedName("daily")
    private DSDaily daily;
    @SerializedName("hourly")
    private DSHourly hourly;
    @SerializedName("latitude")
    private double latitude;


    @SerializedName("longitude")
    private double longitude;
    @SerializedName("minutely")
    private DSMinutely minutely;
    /**
     * Typed as String, so Gson keeps the offset in text form without parsing it as a number.
     */
    @SerializedName("offset")
    private String offset;
    @SerializedName("timezone")
    private String timezone;

    public ArrayList<DSAlerts> getAlerts() {
        return alerts;
    }

    public DSCurrently getCurrently() {
        return currently;
    }

    public DSDaily getDaily() {
        return daily;
    }

    public DSHourly getHourly() {
        return hourly;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public DSMinutely getMinutely() {
        return minutely;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setAlerts(ArrayList<DSAlerts> alerts) {
        this.alerts = alerts;
    }

    public void setCurrently(DSCurrently currently) {
        this.currently = currently;
    }

    public void setDaily(DSDaily daily) {
        this.daily = daily;
    }

    public void setHourly(DSHourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMinutely(DSMinutely minutely) {
        this.minutely = minutely;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}

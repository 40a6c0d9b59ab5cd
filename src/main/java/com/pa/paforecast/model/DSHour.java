/*
 * Holds one hourly entry as Gson fills it and exposes each field through a plain getter with no
 * conversion.
 */
package com.pa.paforecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * One hour of a Dark Sky forecast; time in epoch seconds, absent values stay null.
 */
public class DSHour {

    /**
     * Primitive, so an hour without a time reads 0; the boxed fields below let callers tell a
     * missing value from zero.
     */
    @SerializedName("time")
    private long time;
    @SerializedName("icon")
    private String icon;
    @SerializedName("precipIntensity")
    private Double precipIntensity;
    @SerializedName("precipProbability")
    private Double precipProbability;
    @SerializedName("temperature")
    private Double temperature;
    @SerializedName("windSpeed")
    private Double windSpeed;
    /**
     * Integer rather than int, so null marks an hour with no bearing; unboxing it unchecked would
     * throw.
     */
    @SerializedName("windBearing")
    private Integer windBearing;
    @SerializedName("cloudCover")
    private Double cloudCover;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public Double getPrecipIntensity() {
        return precipIntensity;
    }

    public Double getPrecipProbability() {
        return precipProbability;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public Integer getWindBearing() {
        return windBearing;
    }

    public Double getCloudCover() {
        return cloudCover;
    }
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

/** An air-quality period. */
public class Period {
    public String dateTimeISO;
    public Integer aqi;
    public String category;
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class Observation {
    public String icon;
    public double tempC;
    public double tempF;
}

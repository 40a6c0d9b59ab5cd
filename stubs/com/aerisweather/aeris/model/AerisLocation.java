// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class AerisLocation {
    public double lat;
    public double lon;

    public AerisLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}

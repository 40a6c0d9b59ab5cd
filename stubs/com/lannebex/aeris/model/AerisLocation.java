// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

public class AerisLocation {
    public double lat;
    public double lon;

    public AerisLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}

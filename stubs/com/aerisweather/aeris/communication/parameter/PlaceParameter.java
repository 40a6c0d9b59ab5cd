// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication.parameter;

import java.util.Locale;

/** The place a request is about, sent as p=lat,lon. */
public class PlaceParameter extends Parameter {
    public PlaceParameter(double latitude, double longitude) {
        super("p", String.format(Locale.US, "%.6f,%.6f", latitude, longitude));
    }
}

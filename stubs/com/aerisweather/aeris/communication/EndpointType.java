// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication;

/** Each endpoint is requested as {base}/{code}/{action}?{parameters}. */
public enum EndpointType {
    /**
     * Only the endpoints this project calls are listed; the real enum also holds others, such as
     * forecasts and places.
     */
    OBSERVATIONS("observations"),
    ADVISORIES("advisories"),
    AIR_QUALITY("airquality"),
    EARTHQUAKES("earthquakes"),
    FIRES("fires"),
    LIGHTNING("lightning"),
    RECORDS("records"),
    RIVERS("rivers"),
    STORM_CELLS("stormcells"),
    STORM_REPORTS("stormreports"),
    TROPICAL_CYCLONES("tropicalcyclones");

    private final String code;

    EndpointType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

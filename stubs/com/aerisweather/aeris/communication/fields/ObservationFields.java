// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication.fields;

public class ObservationFields {
    public static final String ICON = "ob.icon";
    public static final String TEMP_C = "ob.tempC";
    public static final String TEMP_F = "ob.tempF";
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication.fields;

public class Fields {
    public static final String RELATIVE_TO = "relativeTo";
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class RecordsReport {
    public String type;
    public String dateTimeISO;
    public boolean tied;
    public RecordsDetails details;
}

// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

public class RecordsReport {
    public String type;
    public String dateTimeISO;
    public boolean tied;
    public RecordsDetails details;
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class StormReport {
    public String code;
    public String type;
    public String name;
    public String dateTimeISO;
    public StormReportDetail detail;
}

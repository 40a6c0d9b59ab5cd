// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class StormReportDetail {
    public Double hailIN;
    public Double windSpeedMPH;
    public Double rainIN;
    public Double snowIN;
}

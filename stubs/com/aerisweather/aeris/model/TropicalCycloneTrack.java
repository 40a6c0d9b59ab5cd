// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class TropicalCycloneTrack {
    public AerisLocation loc;
    public String dateTimeISO;
    public Details details;

    public static class Details {
        public String stormName;
        public String stormCat;
        public Double windSpeedMPH;
    }
}

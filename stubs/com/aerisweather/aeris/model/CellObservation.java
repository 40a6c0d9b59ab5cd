// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class CellObservation {
    public String dateTimeISO;
    public Integer tvs;
    public Integer mda;
    public Hail hail;
    public Movement movement;

    public static class Hail {
        public Integer prob;
    }

    public static class Movement {
        public String dirTo;
        public Double speedMPH;
    }
}

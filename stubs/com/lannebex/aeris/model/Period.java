// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

/** An air-quality period. */
public class Period {
    public String dateTimeISO;
    public Integer aqi;
    public String category;
}

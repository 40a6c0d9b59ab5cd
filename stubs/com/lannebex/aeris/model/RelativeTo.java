// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

public class RelativeTo {
    public double lat;
    public double lon;
}

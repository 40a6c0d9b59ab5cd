// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

public class RecordsDetails {
    public Double tempF;
    public Double rainIN;
    public Double snowIN;
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class Place {
    public String name;
    public String city;
    public String state;
}

// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.model;

public class Place {
    public String name;
    public String city;
    public String state;
}

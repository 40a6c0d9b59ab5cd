// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

public class AerisError {
    public String code;
    public String description;

    public AerisError(String code, String description) {
        this.code = code;
        this.description = description;
    }
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

/**
 * Only RADAR exists here; the Aeris SDK's AerisTile lists many more tile types.
 */
public enum AerisTile {
    RADAR("Radar");

    private final String name;

    AerisTile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

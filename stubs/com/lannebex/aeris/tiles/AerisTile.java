// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.tiles;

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

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

public enum AerisPolygonData {
    NONE,
    WARNINGS
}

// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.tiles;

public enum AerisPolygonData {
    NONE,
    WARNINGS
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

import com.aerisweather.aeris.communication.EndpointType;

/** Point data shown over the map, each from its endpoint. */
public enum AerisPointData {
    NONE(null),
    STORM_REPORTS(EndpointType.STORM_REPORTS),
    STORM_CELLS(EndpointType.STORM_CELLS),
    LIGHTNING_STRIKES(EndpointType.LIGHTNING),
    EARTHQUAKES(EndpointType.EARTHQUAKES),
    FIRE(EndpointType.FIRES),
    RECORDS(EndpointType.RECORDS),
    RIVERS(EndpointType.RIVERS),
    TROPICAL_CYCLONES(EndpointType.TROPICAL_CYCLONES),
    AIR_QUALITY(EndpointType.AIR_QUALITY);

    private final EndpointType endpoint;

    AerisPointData(EndpointType endpoint) {
        this.endpoint = endpoint;
    }

    public EndpointType getEndpoint() {
        return endpoint;
    }
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

/** A tile layer by its id ("radar", "fradar", "fsatellite", ...) with an opacity of 0 to 100. */
public class AerisAmpLayer {
    private final String layerId;
    private int layerOpacity = 100;

    public AerisAmpLayer(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }

    public int getLayerOpacity() {
        return layerOpacity;
    }

    public void setLayerOpacity(int layerOpacity) {
        this.layerOpacity = layerOpacity;
    }
}

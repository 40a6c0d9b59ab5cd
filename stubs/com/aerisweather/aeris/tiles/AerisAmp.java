// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.tiles;

import java.util.ArrayList;
import java.util.List;

/** The tile layers the server offers and the ones shown, in drawing order. */
public class AerisAmp {
    public static final String DEFAULT_LAYER = "radar";
    private final String clientId;
    private final String clientSecret;
    private final List<AerisAmpLayer> activeMapLayers = new ArrayList<>();
    private final ArrayList<AerisAmpLayer> permissibleLayers = new ArrayList<>();

    public AerisAmp(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    void setPermissibleLayers(List<AerisAmpLayer> layers) {
        permissibleLayers.clear();
        permissibleLayers.addAll(layers);
    }

    /** The layers the server offers; forecastOnly keeps only the forecast ones (ids starting "f"). */
    public ArrayList<AerisAmpLayer> getPermissibleLayers(boolean forecastOnly) {
        ArrayList<AerisAmpLayer> layers = new ArrayList<>();
        for (AerisAmpLayer layer : permissibleLayers) {
            if (!forecastOnly || layer.getLayerId().startsWith("f")) layers.add(layer);
        }
        return layers;
    }

    public List<AerisAmpLayer> getActiveMapLayers() {
        return activeMapLayers;
    }

    /** Adds the layer with this id on top of the active ones. */
    public void setLayerFromId(String layerId) {
        activeMapLayers.add(new AerisAmpLayer(layerId));
    }

    public void setDefaultLayers() {
        activeMapLayers.clear();
        setLayerFromId(DEFAULT_LAYER);
    }

    /** The query the tile requests carry for this account. */
    public String getAccountQuery() {
        return "client_id=" + clientId + "&client_secret=" + clientSecret;
    }
}

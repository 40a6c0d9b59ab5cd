// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.aerisweather.aeris.tiles.AerisAmp;
import com.aerisweather.aeris.tiles.AerisAmpLayer;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.tiles.AerisPolygonData;
import com.aerisweather.aeris.tiles.AerisTile;

/**
 * What the map shows, saved in the preferences file "aeris_map_options". Offsets are seconds
 * before (start) and after (stop) now; the interval is the seconds between animation frames.
 */
public class AerisMapOptions {
    static final String PREFERENCES = "aeris_map_options";
    private int animationStartOffset = 7200;
    private int animationStopOffset = 0;
    private int animationInterval = 600;
    private AerisAmp aerisAMP;
    private AerisPointData pointData = AerisPointData.NONE;
    private AerisPolygonData polygonData = AerisPolygonData.NONE;
    private AerisTile tile = AerisTile.RADAR;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public int getAnimationStartOffset() {
        return animationStartOffset;
    }

    public void setAnimationStartOffset(int animationStartOffset) {
        this.animationStartOffset = animationStartOffset;
    }

    public int getAnimationStopOffset() {
        return animationStopOffset;
    }

    public void setAnimationStopOffset(int animationStopOffset) {
        this.animationStopOffset = animationStopOffset;
    }

    public int getAnimationInterval() {
        return animationInterval;
    }

    public void setAnimationInterval(int animationInterval) {
        this.animationInterval = animationInterval;
    }

    public AerisAmp getAerisAMP() {
        return aerisAMP;
    }

    public void setAerisAMP(AerisAmp aerisAMP) {
        this.aerisAMP = aerisAMP;
    }

    public AerisPointData getPointData() {
        return pointData;
    }

    public void setPointData(AerisPointData pointData) {
        this.pointData = pointData;
    }

    public AerisPolygonData getPolygonData() {
        return polygonData;
    }

    public void setPolygonData(AerisPolygonData polygonData) {
        this.polygonData = polygonData;
    }

    public void setTile(AerisTile tile) {
        this.tile = tile;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setDefaultAmpLayers() {
        if (aerisAMP == null) aerisAMP = new AerisAmp(null, null);
        aerisAMP.setDefaultLayers();
    }

    /** Loads the saved options into these (the active layers into the AMP); false when none are saved. */
    public boolean getMapPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains("layers")) return false;
        animationStartOffset = preferences.getInt("start_offset", animationStartOffset);
        animationStopOffset = preferences.getInt("stop_offset", animationStopOffset);
        animationInterval = preferences.getInt("interval", animationInterval);
        pointData = AerisPointData.valueOf(preferences.getString("point_data", AerisPointData.NONE.name()));
        polygonData = AerisPolygonData.valueOf(preferences.getString("polygon_data", AerisPolygonData.NONE.name()));
        tile = AerisTile.valueOf(preferences.getString("tile", AerisTile.RADAR.name()));
        mapType = preferences.getInt("map_type", mapType);
        if (aerisAMP == null) aerisAMP = new AerisAmp(null, null);
        aerisAMP.getActiveMapLayers().clear();
        for (String layer : preferences.getString("layers", "").split(";")) {
            if (layer.isEmpty()) continue;
            String[] idAndOpacity = layer.split(":");
            aerisAMP.setLayerFromId(idAndOpacity[0]);
            aerisAMP.getActiveMapLayers().get(aerisAMP.getActiveMapLayers().size() - 1)
                    .setLayerOpacity(Integer.parseInt(idAndOpacity[1]));
        }
        return true;
    }

    /** Layers are saved as "id:opacity;id:opacity". */
    public void saveMapPreferences(Context context) {
        StringBuilder layers = new StringBuilder();
        if (aerisAMP != null) {
            for (AerisAmpLayer layer : aerisAMP.getActiveMapLayers()) {
                if (layers.length() > 0) layers.append(';');
                layers.append(layer.getLayerId()).append(':').append(layer.getLayerOpacity());
            }
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("start_offset", animationStartOffset)
                .putInt("stop_offset", animationStopOffset)
                .putInt("interval", animationInterval)
                .putString("point_data", pointData.name())
                .putString("polygon_data", polygonData.name())
                .putString("tile", tile.name())
                .putInt("map_type", mapType)
                .putString("layers", layers.toString())
                .apply();
    }
}

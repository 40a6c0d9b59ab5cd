// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.aerisweather.aeris.model.AerisDataJSON;

import java.util.ArrayList;
import java.util.List;

/** An area drawn over the map: an outline and any holes. */
public class AerisPolygon {
    private final List<List<LatLng>> rings = new ArrayList<>();
    private final int fillColor;
    private final int strokeColor;
    private float strokeWidth = 4;

    /** polyString: "lat,lon,lat,lon,..." */
    public AerisPolygon(String polyString, int fillColor, int strokeColor) {
        this(fillColor, strokeColor);
        List<LatLng> ring = new ArrayList<>();
        String[] parts = polyString.split(",");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            ring.add(new LatLng(Double.parseDouble(parts[i].trim()), Double.parseDouble(parts[i + 1].trim())));
        }
        rings.add(ring);
    }

    /** A GeoJSON "Polygon", or the first polygon of a "MultiPolygon". */
    public AerisPolygon(AerisDataJSON.GeoPoly geoPoly, int fillColor, int strokeColor) {
        this("Polygon".equals(geoPoly.type) ? (ArrayList) geoPoly.coordinates
                : (ArrayList) ((ArrayList) geoPoly.coordinates).get(0), fillColor, strokeColor);
    }

    /** polygon: GeoJSON rings, each a list of [lon, lat]. */
    public AerisPolygon(ArrayList polygon, int fillColor, int strokeColor) {
        this(fillColor, strokeColor);
        for (Object ring : polygon) {
            List<LatLng> points = new ArrayList<>();
            for (Object point : (List) ring) {
                List position = (List) point;
                points.add(new LatLng(((Number) position.get(1)).doubleValue(), ((Number) position.get(0)).doubleValue()));
            }
            rings.add(points);
        }
    }

    private AerisPolygon(int fillColor, int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public PolygonOptions toPolygonOptions() {
        PolygonOptions options = new PolygonOptions().fillColor(fillColor).strokeColor(strokeColor).strokeWidth(strokeWidth);
        options.addAll(rings.get(0));
        for (int i = 1; i < rings.size(); i++) options.addHole(rings.get(i));
        return options;
    }
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.markers;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisLocation;
import com.aerisweather.aeris.tiles.AerisPointData;

import java.util.List;

/** A point of a data layer, with the entry it came from. */
public class AerisMarker {
    private final AerisLocation location;
    private final AerisMarkerType markerType;
    private final AerisDataJSON data;
    private String title;
    private String snippet;
    private AerisPointData pointDataType;
    private AerisPolygon pointsPolygon;
    private AerisPolyline pointsPolyline;

    public AerisMarker(AerisLocation location, AerisMarkerType markerType, AerisDataJSON data) {
        this.location = location;
        this.markerType = markerType;
        this.data = data;
    }

    public AerisLocation getLocation() {
        return location;
    }

    public AerisMarkerType getMarkerType() {
        return markerType;
    }

    public AerisDataJSON getData() {
        return data;
    }

    public AerisPointData getPointDataType() {
        return pointDataType;
    }

    public void setPointDataType(AerisPointData pointDataType) {
        this.pointDataType = pointDataType;
    }

    public void setTitleAndSnippet(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public AerisPolygon getPointsPolygon() {
        return pointsPolygon;
    }

    public void setPointsPolygon(AerisPolygon pointsPolygon) {
        this.pointsPolygon = pointsPolygon;
    }

    public AerisPolyline getPointsPolyline() {
        return pointsPolyline;
    }

    public void setPointsPolyline(AerisPolyline pointsPolyline) {
        this.pointsPolyline = pointsPolyline;
    }

    /** A marker without a position has nowhere to be drawn and is left out. */
    public void addMarkerToList(List<AerisMarker> list) {
        if (location != null) list.add(this);
    }

    public LatLng getLatLng() {
        return new LatLng(location.lat, location.lon);
    }

    public MarkerOptions toMarkerOptions() {
        float hue = markerType != null ? markerType.hue : BitmapDescriptorFactory.HUE_RED;
        return new MarkerOptions().position(getLatLng()).title(title).snippet(snippet)
                .icon(BitmapDescriptorFactory.defaultMarker(hue));
    }
}

// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/** An info window for the markers added through it; getData is null for any other marker. */
public abstract class AerisMarkerWindow {
    private final Map<String, Object> markerData = new HashMap<>();

    public abstract View getView();

    public abstract void fillView(View view, Marker marker);

    public abstract void onInfoWindowPressed(Marker marker);

    public Object getData(Marker marker) {
        return markerData.get(marker.getId());
    }

    public Marker addGoogleMarker(GoogleMap map, double latitude, double longitude, BitmapDescriptor icon, Object data) {
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(icon));
        markerData.put(marker.getId(), data);
        return marker;
    }
}

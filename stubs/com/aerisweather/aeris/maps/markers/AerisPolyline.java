// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.aerisweather.aeris.model.AerisLocation;
import com.aerisweather.aeris.model.CellLocation;

import java.util.List;

/** A forecast track: from the start through each forecast position. */
public class AerisPolyline {
    private final PolylineOptions options;

    public AerisPolyline(List<CellLocation> locations, AerisLocation start, int color) {
        options = new PolylineOptions().color(color).width(4).add(new LatLng(start.lat, start.lon));
        for (CellLocation location : locations) options.add(new LatLng(location.lat, location.lon));
    }

    public PolylineOptions toPolylineOptions() {
        return options;
    }
}

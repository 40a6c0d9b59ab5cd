// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.interfaces;

public interface OnAerisMapLongClickListener {
    void onMapLongClick(double latitude, double longitude);
}

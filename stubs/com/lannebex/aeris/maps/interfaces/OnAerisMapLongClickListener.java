// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.maps.interfaces;

public interface OnAerisMapLongClickListener {
    void onMapLongClick(double latitude, double longitude);
}

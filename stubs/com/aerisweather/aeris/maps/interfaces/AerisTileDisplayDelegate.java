// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps.interfaces;

import java.util.Date;

public interface AerisTileDisplayDelegate {
    void setTitleAndTime(String title, Date time);
}

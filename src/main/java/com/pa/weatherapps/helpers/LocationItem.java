/*
 * Immutable value object for one choice in the location dialog. The constructor fixes the type,
 * name and coordinates, and the getters only return them, so an item cannot change after it is
 * built.
 */
package com.pa.weatherapps.helpers;

/**
 * A place offered in the photo-spot location dialog: type 0 is the current position, type 1 the
 * searched (or given) place.
 */
public class LocationItem {
    private final int type;
    private final String name;
    private final double latitude;
    private final double longitude;

    public LocationItem(int type, String name, double latitude, double longitude) {
        this.type = type;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

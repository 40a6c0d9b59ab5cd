/*
 * Replaces Geocoder's reverse lookup with a list the test fills: addPlace appends an Address, and
 * both forms of getFromLocation keep the places under 50 km from the point, nearest first. PLACES
 * is static and nothing here clears it.
 */
package com.pa.weatherapps.start;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the device's geocoder does: reverse geocoding answers with the places the test has named
 * within 50 km of the point, nearest first.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderPlaces {

    public static final List<Address> PLACES = new ArrayList<>();

    public static void addPlace(String locality, String countryCode, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setCountryCode(countryCode);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.add(address);
    }

    private static float metres(double latitude, double longitude, Address place) {
        float[] result = new float[1];
        // distanceBetween writes metres into result[0]; it runs once per place for the filter and
        // again in every comparison of the sort.
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), result);
        return result[0];
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>();
        for (Address place : PLACES) {
            // Example: from 52.40, 13.06, Potsdam is about 1 km away and Berlin about 27 km, so
            // both pass and Potsdam comes first.
            if (metres(latitude, longitude, place) < 50_000) near.add(place);
        }
        near.sort(Comparator.comparingDouble(place -> metres(latitude, longitude, place)));
        // A view of the new list, not of PLACES; maxResults 0 gives an empty list, and a negative
        // one makes subList throw.
        return near.subList(0, Math.min(maxResults, near.size()));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called at once on the caller's thread, before this method returns.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}

/*
 * Makes every fused location client a proxy whose methods all return a completed task holding the
 * static position, which placeDeviceAt sets before the app asks. The proxy ignores which method is
 * called and its arguments; a null position gives a successful task with a null result.
 */
package com.pa.weatherapps.start;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What Google Play services does on a device: the fused location provider answers the last and the
 * current location (the two calls the app makes) with the position the test chooses.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    /** Where the device is; null while the provider has no fix. */
    public static Location position;

    public static void placeDeviceAt(double latitude, double longitude) {
        // A new Location on each call, so a test can move the device; clients already handed out
        // read the field on every call and see the move.
        position = new Location("fused");
        position.setLatitude(latitude);
        position.setLongitude(longitude);
    }

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (client, method, args) -> Tasks.forResult(position));
    }
}

/*
 * Callback that receives the map position a user picked, as a LatLng.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

public interface LocationListener
{
    void onLocationPicked(LatLng location);
}

/*
 * Converts between degrees and radians and computes the point reached by travelling a distance
 * along an initial bearing over a sphere of radius 6371 km, the mean Earth radius, using the
 * great-circle destination formulas.
 */
package app.core;

import com.google.android.gms.maps.model.LatLng;

public abstract class GeoUtils
{
    public static double toDegrees(double radians)
    {
        return radians / Math.PI * 180.0d;
    }

    public static LatLng destinationPoint(LatLng start, double bearingDegrees, double distanceKm)
    {
        double bearingRadians = toRadians(bearingDegrees);
        double angularDistance = distanceKm / 6371.0d;
        double lat1 = toRadians(start.latitude);
        double lon1 = toRadians(start.longitude);

        double lat2 = Math.asin(
                Math.sin(lat1) * Math.cos(angularDistance)
                        + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearingRadians));

        // Example: from (0,0) with bearing 90 and 111.19 km, the angular distance is about 0.01745
        // rad, lat2 is 0 and lon2 is about 1 degree; lon2 is not wrapped into -180..180.
        double lon2 = lon1 + Math.atan2(
                Math.sin(bearingRadians) * Math.sin(angularDistance) * Math.cos(lat1),
                Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));

        return new LatLng(toDegrees(lat2), toDegrees(lon2));
    }

    public static double toRadians(double degrees)
    {
        return degrees * Math.PI / 180.0d;
    }
}

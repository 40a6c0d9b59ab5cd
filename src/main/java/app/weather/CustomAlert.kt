/*
 * Holds one location's id, name, coordinates, country and timezone together with its AlertData;
 * all fields are read-only.
 */
package app.weather

import com.google.android.gms.maps.model.LatLng

data class CustomAlert(
    val locationId: Int,
    val locationName: String,
    val latLng: LatLng,
    val country: String,
    val timezoneId: String,
    val alertsData: AlertData
) {

    /**
     * Replaces the generated toString, so the output carries the CustomAlertAwk label.
     */
    override fun toString(): String {
        return "CustomAlertAwk(locationId=$locationId, locationName=$locationName, latLng=$latLng, country=$country, timezoneId=$timezoneId, alertsData=$alertsData)"
    }
    
}

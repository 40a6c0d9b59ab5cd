/*
 * Immutable record pairing an alert type with the location it concerns.
 */
package app.weather

data class MyAlert(
    val alertType: Int,
    val mLocationId: Int,
    val mLocationName: String,
    val mCountry: String,
    val mTimezone: String,
    val mLatitude: Double,
    val mLongitude: Double
)

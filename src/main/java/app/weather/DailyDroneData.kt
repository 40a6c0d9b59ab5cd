/*
 * Groups one day's DroneData entries under a date label with a status flag that can be changed.
 */
package app.weather

data class DailyDroneData(
    var status: Boolean,
    val dateStr: String,
    val dronedata: ArrayList<DroneData>
)

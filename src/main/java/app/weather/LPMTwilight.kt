/*
 * Gson-mapped sun-times response; results defaults to a new SunTimes instead of null, other fields
 * to null.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class LPMTwilight(
    @SerializedName("results") var results: SunTimes? = SunTimes(),
    @SerializedName("status") var status: String? = null,

    // Time zone ID
    @SerializedName("tzid") var tzid: String? = null
)

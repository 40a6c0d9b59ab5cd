/*
 * Maps a weather alerts JSON object through Gson into a name, metadata, a details URL and a list
 * of Alerts. Metadata and alerts start as empty instances unless the JSON sets them.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

data class WeatherAlerts(
        @SerializedName("name")
        var name: String? = null,

        @SerializedName("metadata")
        var metadata: AWKMetadata? = AWKMetadata(),

        @SerializedName("detailsUrl")
        var detailsUrl: String? = null,

        @SerializedName("alerts")
        var alerts: ArrayList<Alerts> = ArrayList(),
) {
}

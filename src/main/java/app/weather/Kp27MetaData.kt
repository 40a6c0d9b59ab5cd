package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Additional data about kp
 */
data class Kp27MetaData(
    @SerializedName("value") var value: Int? = null,
    @SerializedName("color") var color: String? = null,
    @SerializedName("date") var date: String? = null,
    @SerializedName("request_date") var requestDate: String? = null,
    @SerializedName("current") var current: Boolean? = null
)

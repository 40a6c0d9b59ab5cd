package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Data about kp
 */
data class Kp3hour(
    @SerializedName("value") var value: Int? = null,
    @SerializedName("predicted") var predicted: String? = null,
    @SerializedName("color") var color: String? = null,
    @SerializedName("date") var date: String? = null,
    @SerializedName("request_date") var requestDate: String? = null
)

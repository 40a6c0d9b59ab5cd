package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Data about kp
 */
data class Kp27Data(
    @SerializedName("dummy") val dummy: String,
    @SerializedName("list") val list: List<Kp27MetaData>,
)

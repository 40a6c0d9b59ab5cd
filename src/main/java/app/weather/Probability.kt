package app.weather

import com.google.gson.annotations.SerializedName

/**
 * Aurora probability of the V1 feed: the value calculated for the asked location and the highest
 * value anywhere.
 */
data class Probability(
    @field:SerializedName("date")
    val date: String? = null,

    @field:SerializedName("calculated")
    val calculated: Calculated? = Calculated(),

    @field:SerializedName("colour")
    val colour: String? = null,

    @field:SerializedName("highest")
    val highest: Highest? = Highest()
)

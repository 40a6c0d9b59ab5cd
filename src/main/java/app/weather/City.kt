/*
 * Gson maps each JSON key of a city record to a field through @SerializedName. Every field is
 * nullable and has a default, so keys missing from the JSON stay null.
 */
package app.weather

import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("id")
    private var id: Long? = null,
    @SerializedName("name")
    private var name: String? = null,

    @SerializedName("coord")
    private var coord: Coord? = Coord(),
    @SerializedName("country")
    private var country: String? = null,

    @SerializedName("population")
    private var population: Long? = null,

    @SerializedName("timezone")
    private var timezone: Int? = null
)

/*
 * Gson model whose keys contain colons, which SerializedName maps onto legal Kotlin property names
 * such as nowcastHighest and kp3hour.
 */
package app.weather

import com.google.gson.annotations.SerializedName

/**
 * kp3day and weather are untyped, so Gson fills them with its own defaults: numbers become Double,
 * objects become maps, and arrays become lists.
 */
data class AuroraDataV2(
	@field:SerializedName("bz")
	val bz: Bz? = Bz(),

	@field:SerializedName("bt")
	val bt: Bt? = Bt(),

	@field:SerializedName("speed")
	val speed: Speed? = Speed(),

	@field:SerializedName("density")
	val density: DensityData? = DensityData(),

	@field:SerializedName("nowcast:highest")
	val nowcastHighest: NowcastHighest? = NowcastHighest(),

	@field:SerializedName("nowcast:local")
	val nowcastLocal: NowcastLocal? = NowcastLocal(),

	@field:SerializedName("kp:3hour")
	val kp3hour: Kp3hour? = Kp3hour(),

	@field:SerializedName("kp:3day")
	val kp3day: ArrayList<ArrayList<Any>> = ArrayList(),

	@field:SerializedName("kp:current")
	val kpCurrent: KpCurrent? = KpCurrent(),

	@field:SerializedName("weather")
	val weather: ArrayList<Any> = ArrayList()
) {
}

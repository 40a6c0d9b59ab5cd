/*
 * Immutable Kp record with title, integer value, summary and color; only kpValue is readable
 * outside it.
 */
package app.weather

data class KpData(private val kpTitle: String, val kpValue: Int, private val summary: String, private val kpColor: Int)

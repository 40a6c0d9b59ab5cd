/*
 * A titled reading with its unit, icon and colours; only value can be reassigned.
 */
package app.weather

data class NowItem(val icon: Int, val iconTint: Int, val textColor: Int, val title: String, var value: String, val unit: String)

/*
 * Room type converters that store a list of Days as a Gson JSON array string and rebuild the list
 * from it.
 */
package app.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Days

class DaysListConverter {
    @TypeConverter
    fun fromJson2(value: String): List<Days> {
        return Gson().fromJson(value, Array<Days>::class.java).toList()
    }

    @TypeConverter
    fun toJson2(list: List<Days>?): String {
        return Gson().toJson(list)
    }
}

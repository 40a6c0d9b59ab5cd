/*
 * Room type converters that store a list of Minutes as a Gson JSON array string and rebuild the
 * list from that string.
 */
package app.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Minutes

class MinutesListConverter {
    @TypeConverter
    fun fromJson4(value: String): List<Minutes>{
        return Gson().fromJson(value, Array<Minutes>::class.java).toList()
    }

    @TypeConverter
    fun toJson4(list: List<Minutes>?): String{
        return Gson().toJson(list)
    }

}

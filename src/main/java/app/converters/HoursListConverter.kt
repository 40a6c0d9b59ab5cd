/*
 * Room type converters that store a list of Hours as a Gson JSON array string and rebuild the list
 * from that string.
 */
package app.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Hours

class HoursListConverter {
    @TypeConverter
    fun fromJson3(value: String): List<Hours>{
        return Gson().fromJson(value, Array<Hours>::class.java).toList()
    }

    @TypeConverter
    fun toJson3(list: List<Hours>?): String{
        return Gson().toJson(list)
    }

}

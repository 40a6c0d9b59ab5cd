/*
 * Room type converters that store a list of SessionData as a Gson JSON array string and rebuild
 * the list from that string.
 */
package app.converters

import androidx.room.TypeConverter
import app.weather.SessionData
import com.google.gson.Gson

class ModelListConverter {
    @TypeConverter
    fun fromJson6(value: String): List<SessionData>{
        return Gson().fromJson(value, Array<SessionData>::class.java).toList()
    }

    @TypeConverter
    fun toJson6(list: List<SessionData>?): String{
        return Gson().toJson(list)
    }

}

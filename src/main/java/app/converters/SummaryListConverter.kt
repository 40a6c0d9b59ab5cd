/*
 * Room type converters that store a list of Summary as a Gson JSON array string and rebuild the
 * list from that string.
 */
package app.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Summary

class SummaryListConverter {
    @TypeConverter
    fun fromJson5(value: String): List<Summary>{
        return Gson().fromJson(value, Array<Summary>::class.java).toList()
    }

    @TypeConverter
    fun toJson5(list: List<Summary>?): String{
        return Gson().toJson(list)
    }

}

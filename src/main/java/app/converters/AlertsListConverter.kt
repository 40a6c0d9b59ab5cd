/*
 * Room type converters that store a list of Alerts as a Gson JSON array string and rebuild the
 * list from that string.
 */
package app.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.pa.appleweatherkit.model.Alerts

class AlertsListConverter {
    @TypeConverter
    fun fromJson7(value: String): List<Alerts>{
        return Gson().fromJson(value, Array<Alerts>::class.java).toList()
    }

    @TypeConverter
    fun toJson7(list: List<Alerts>?): String{
        return Gson().toJson(list)
    }

}

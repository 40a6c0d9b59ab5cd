/*
 * Defines one process-wide Room database that stores CompleteForecast and Session rows, with type
 * converters for their list-typed fields. Callers get it through getDatabase, which builds it on
 * first use while holding a lock on the companion object and caches it in a volatile field. They
 * reach its tables through the two DAO accessors. A shared four-thread pool is exposed alongside
 * it.
 */
package com.pa.weatherapps.roomdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.converters.AlertsListConverter
import app.converters.DaysListConverter
import app.converters.HoursListConverter
import app.converters.MinutesListConverter
import app.converters.ModelListConverter
import app.converters.SummaryListConverter
import app.data.CompleteForecast
import app.forecast.SessionDao
import app.forecast.SessionListDao
import app.weather.Session
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Database(entities = [CompleteForecast::class, Session::class],
    version = 1,
    exportSchema = true)
@TypeConverters(DaysListConverter::class,
    HoursListConverter::class,
    SummaryListConverter::class,
    MinutesListConverter::class,
    AlertsListConverter::class,
    ModelListConverter::class)
abstract class MyRoomDb : RoomDatabase() {
    abstract fun getPhotoDao(): SessionListDao
    abstract fun getSetDao(): SessionDao
    companion object{
        /**
         * Volatile so that a database built on one thread is seen by threads that read it without
         * taking the lock.
         */
        @Volatile
        private var INSTANCE: MyRoomDb? = null
        @JvmField
        val executor: ExecutorService = Executors.newFixedThreadPool(4)
        fun getExecutor(): ExecutorService {
            return executor
        }
        @JvmStatic
        fun getDatabase(context : Context):MyRoomDb {
            var tempInst = INSTANCE
            if(tempInst == null)
            {
                synchronized(this){
                    tempInst = Room.databaseBuilder(
                        context,
                        MyRoomDb::class.java,
                        "FotocastRoomDb")
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = tempInst
                }
            }
            return tempInst!!
        }
    }
}

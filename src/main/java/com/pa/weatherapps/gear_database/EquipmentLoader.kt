/*
 * Queries WeatherDatabase.getLocationAlerts for the given account id on a BackgroundTask and
 * passes the list to the Callback. Each load call opens a new database object and task;
 * doInBackground runs the query and onPostExecute casts the result back to a list for
 * deliverEquipment.
 */
package com.pa.weatherapps.gear_database

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.database.WeatherDatabase
import location.BackgroundTask

/**
 * Loads the equipment list for [accountId] in the background and passes it to [callback].
 */
class EquipmentLoader(
    private val context: Context,
    private val accountId: Int,
    private val callback: Callback
) {
    interface Callback {
        fun onEquipmentLoaded(equipment: List<*>?)
    }

    fun load() {
        val db = WeatherDatabase(context)
        val task = LoadEquipmentTask(db)
        task.execute()
    }

    private inner class LoadEquipmentTask(private val db: WeatherDatabase) : BackgroundTask() {
        override fun doInBackground(vararg params: Any?): List<*> {
            return db.getLocationAlerts(accountId)
        }

        /**
         * The annotation only silences the lint warning for not calling super.onPostExecute.
         */
        @SuppressLint("MissingSuperCall")
        override fun onPostExecute(result: Any?) {
            deliverEquipment(result as List<*>)
        }

        fun deliverEquipment(equipment: List<*>) {
                Log.d(TAG, "onPostExecute::$equipment")
            callback.onEquipmentLoaded(equipment)
        }
    }

    companion object {
        private const val TAG = "LoadEqipTask1"
    }
}

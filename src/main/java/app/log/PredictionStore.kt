/*
 * Keeps a list of LocationSample predictions for each measurement id in a Pojo store, under
 * "predictions_pojo_key" followed by the id, and records each new key as a row in the
 * "prediction_pojo_keys" table. addPrediction reads the current list through getPredictions,
 * appends to it and writes the whole list back through savePredictions.
 */
package app.log

import android.content.ContentValues
import android.content.Context
import app.weather.LocationSample
import com.zendanor.storage.pojo.Pojo
import com.zendanor.storage.sql.DatabaseHandler

class PredictionStore  constructor(context: Context) {

    companion object {
        private const val DATABASE_NAME = "SkyCandy"
        private const val KEYS_TABLE: String = "prediction_pojo_keys"
        private const val KEYS_TABLE_KEY = "key"
        private const val POJO_KEY = "predictions_pojo_key"
    }

    private val pojo = Pojo(context)
    private val databaseHandler = DatabaseHandler(context, DATABASE_NAME)

    /**
     * Runs on every construction, so the keys table exists before savePredictions first inserts
     * into it.
     */
    init {
        databaseHandler.createTable(
            KEYS_TABLE,
            arrayOf(
                KEYS_TABLE_KEY
            ),
            null
        )
    }

    private fun savePredictions(predictions: List<LocationSample>, measurementId: Long) {
        // For example, measurement id 42 gives the key "predictions_pojo_key42".
        val key = "$POJO_KEY$measurementId"
        // A key row is inserted only while no list is stored under that key; later saves just
        // overwrite the list.
        if (!pojo.isExist(key = key)) {
            val values = ContentValues()
            values.put(KEYS_TABLE_KEY, key)
            databaseHandler.insert(KEYS_TABLE, values)
        }
        pojo.insertOrUpdate(key, predictions)
    }

    fun addPrediction(prediction: LocationSample, measurementId: Long) {
        val predictions = getPredictions(measurementId = measurementId)
        // The list is copied into an ArrayList because the returned List is read-only; two stored
        // samples become three before saving.
        val copy = ArrayList<LocationSample>()
        copy.addAll(predictions)
        copy.add(prediction)
        savePredictions(copy, measurementId = measurementId)
    }

    fun deletePredictions(measurementId: Long) {
        val key = "$POJO_KEY$measurementId"
        if (pojo.isExist(key = key)) {
            pojo.delete(key = key)
        }
    }

    fun getPredictions(measurementId: Long): List<LocationSample> {
        return try {
            pojo.get(
                key = "$POJO_KEY$measurementId",
                type = Array<LocationSample>::class.java
            ).asList()
        } catch (ex: Exception) {
            ArrayList()
        }
    }
}

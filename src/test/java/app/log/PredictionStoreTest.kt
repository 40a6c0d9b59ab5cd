/*
 * Stores three location samples under two measurement ids and reads them back through a second
 * PredictionStore, so the rows must outlast the object that wrote them. The readback keeps
 * insertion order, and deleting one id must leave the other id's rows alone.
 */
package app.log

import app.weather.LocationSample
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PredictionStoreTest {

    @Test
    fun predictionsAreAddedPerMeasurementAndDeleted() {
        val store = PredictionStore(RuntimeEnvironment.getApplication())
        store.addPrediction(LocationSample(null, 52.5, 13.4, 2, "Berlin"), 42)
        store.addPrediction(LocationSample(null, 48.1, 11.6, 3, "Munich"), 42)
        store.addPrediction(LocationSample(null, 50.1, 8.7, 1, "Frankfurt"), 7)

        val predictions = PredictionStore(RuntimeEnvironment.getApplication()).getPredictions(42)
        assertEquals(listOf(2, 3), predictions.map { it.code })
        assertEquals(48.1, predictions[1].latitude, 0.0)

        // Deleting id 42 must leave the single Frankfurt row under id 7 in place.
        store.deletePredictions(42)
        assertEquals(0, store.getPredictions(42).size)
        assertEquals(1, store.getPredictions(7).size)
    }
}

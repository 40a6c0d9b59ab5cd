/*
 * Writes three cached entries straight into WeatherDatabase and closes it, then opens OfflineCache
 * for a code and place to check which entries still count as fresh. All writes finish and the
 * database is closed before any OfflineCache is built.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.database.WeatherDatabase;
import app.weather.CachedForecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    @Test
    public void responsesStayFreshForTwoHoursAndPredictionsForFour() {
        Context context = RuntimeEnvironment.getApplication();
        // Three hours back is past the two-hour limit for code 0 but inside the four-hour limit
        // for code 3, so one Berlin entry is stale and the other fresh.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 3600 * 1000L;
        WeatherDatabase db = new WeatherDatabase(context);
        db.saveOfflineData(new CachedForecast("{\"list\":[]}", threeHoursAgo, "Berlin", 0));
        db.saveOfflineData(new CachedForecast("NA", threeHoursAgo, "Berlin", 3));
        db.saveOfflineData(new CachedForecast("{\"kp\":3}", System.currentTimeMillis(), "Oslo", 10));
        db.close();

        assertTrue(new OfflineCache(context, 0, "Berlin").needsRefresh());
        OfflineCache prediction = new OfflineCache(context, 3, "Berlin");
        assertFalse(prediction.needsRefresh());
        assertEquals("NA", prediction.getResponse());
        OfflineCache aurora = new OfflineCache(context, 10, "Oslo");
        assertFalse(aurora.needsRefresh());
        assertEquals("{\"kp\":3}", aurora.getResponse());
        // Oslo has only a code 10 row, so a lookup for code 0 finds nothing there and must
        // refresh.
        assertTrue(new OfflineCache(context, 0, "Oslo").needsRefresh());
    }
}

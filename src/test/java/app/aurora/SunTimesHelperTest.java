package app.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SunTimesHelperTest {

    /** Berlin: the helper works on the day before the set date, here 21 June 2024 (sunrise 04:43, sunset 21:33 CEST). */
    @Test
    public void sunTimesForAKnownDateAndPlace() {
        SunTimesHelper helper = new SunTimesHelper(RuntimeEnvironment.getApplication(), 52.52, 13.405, "Europe/Berlin");
        helper.setDate(Date.from(Instant.parse("2024-06-22T10:00:00Z")));
        SunTimes times = helper.computeSunTimes();
        assertTrue(times.getResult());
        assertTrue(times.getSunrise(), times.getSunrise().startsWith("04:4"));
        assertTrue(times.getSunset(), times.getSunset().startsWith("09:3"));
        assertEquals(16 * 60 + 50, times.getDayWeight(), 3);
        assertEquals(1440 - times.getDayWeight(), times.getNightWeight());
    }
}

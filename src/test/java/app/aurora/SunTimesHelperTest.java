/*
 * Tests SunTimesHelper for Tromso. The helper takes latitude, longitude and a zone id, setDate
 * fixes the day, and computeSunTimes returns a SunTimes with 12-hour clock strings and the day and
 * night lengths in minutes.
 */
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

    /** Tromso, 20 March 2024: sunrise 05:42, sunset 18:04 CET (the 19th: 05:46 and 18:00). */
    @Test
    public void sunTimesOfTheSetDate() {
        SunTimesHelper helper = new SunTimesHelper(RuntimeEnvironment.getApplication(), 69.65, 18.96, "Europe/Oslo");
        // Noon UTC keeps the same calendar day in Europe/Oslo.
        helper.setDate(Date.from(Instant.parse("2024-03-20T12:00:00Z")));
        SunTimes times = helper.computeSunTimes();
        assertTrue(times.getResult());
        // Each pattern accepts two neighbouring minutes: 05:41 or 05:42, and 06:03 or 06:04.
        assertTrue(times.getSunrise(), times.getSunrise().matches("05:4[12] AM"));
        assertTrue(times.getSunset(), times.getSunset().matches("06:0[34] PM"));
        // 12 h 22 min is 742 minutes, allowed to be off by 2; the night weight is the rest of
        // 1440.
        assertEquals(12 * 60 + 22, times.getDayWeight(), 2);
        assertEquals(1440 - times.getDayWeight(), times.getNightWeight());
    }

    /** Tromso, 20 March 2024: solar noon 11:52 CET, so the sun is highest from 09:52 to 01:52 PM. */
    @Test
    public void sunOverheadRunsFromTwoHoursBeforeNoonToTwoHoursAfter() {
        SunTimesHelper helper = new SunTimesHelper(RuntimeEnvironment.getApplication(), 69.65, 18.96, "Europe/Oslo");
        helper.setDate(Date.from(Instant.parse("2024-03-20T12:00:00Z")));
        SunTimes times = helper.computeSunTimes();
        // startsWith accepts any minute from 09:50 to 09:59.
        assertTrue(times.getSunOverHeadStart(), times.getSunOverHeadStart().startsWith("09:5"));
        assertTrue(times.getSunOverHeadEnd(), times.getSunOverHeadEnd().startsWith("01:5"));
    }
}

/*
 * Checks SunCalculator against one Berlin day. getSunTimes gives solar noon, and getSunPosition's
 * azimuth, shifted by PI and turned to degrees by GeoUtils, gives a map bearing.
 */
package app.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.Instant;

import app.core.GeoUtils;

public class SunCalculatorTest {

    private static final double LAT = 52.52, LON = 13.405;

    /** Berlin, 21 June 2024: the map bearing (azimuth + PI) south at solar noon, north-west in the evening. */
    @Test
    public void sunPositionForATime() {
        SunCalculator calculator = new SunCalculator();
        long noon = calculator.getSunTimes(Instant.parse("2024-06-21T08:00:00Z").toEpochMilli(), LAT, LON).noon;
        // The allowed error is 120 000 ms, two minutes; the bearings below allow 1 and 3 degrees.
        assertEquals(Instant.parse("2024-06-21T11:08:00Z").toEpochMilli(), noon, 120_000);
        assertEquals(180.0, GeoUtils.toDegrees(calculator.getSunPosition(noon, LAT, LON).azimuth + Math.PI), 1.0);
        double evening = GeoUtils.toDegrees(calculator.getSunPosition(Instant.parse("2024-06-21T19:00:00Z").toEpochMilli(), LAT, LON).azimuth + Math.PI);
        assertEquals(306.0, evening, 3.0);
    }
}

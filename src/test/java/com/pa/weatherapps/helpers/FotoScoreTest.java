/*
 * Pins WeatherTextHelper.scoreActivity for photographer types 0 to 8, using samples built by
 * createWeatherSample. The sample times are fixed relative to one sunrise instant, with noon six
 * hours and sunset twelve hours later. Each expected score is the sum traced in the comments
 * beside it, capped at 10. An unknown type scores 0 and a null sample scores -1.
 */
package com.pa.weatherapps.helpers;

import static org.junit.Assert.assertEquals;

import app.weather.FotoScoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FotoScoreTest {

    private static final long HOUR = 3600000L;
    /**
     * A fixed epoch millisecond, so the samples and their expected scores never depend on the
     * clock.
     */
    private static final long SUNRISE = 1_800_000_000_000L;
    private static final long NOON = SUNRISE + 6 * HOUR;
    private static final long SUNSET = SUNRISE + 12 * HOUR;

    /**
     * The helper is built from the Robolectric application, so it can use the app's resources.
     */
    private final WeatherTextHelper helper = new WeatherTextHelper(RuntimeEnvironment.getApplication());

    /** Dry, calm (2 km/h), 10 km visibility, at the given time and cloud cover. */
    private FotoScoreModel sample(long asOf, double cloudCover) {
        // The sunrise, sunset and noon instants are passed along with each sample, so the helper
        // judges the time of day from them rather than from the coordinates.
        return helper.createWeatherSample(52.5, 13.4, "Europe/Berlin", asOf, 0.0, 2.0, cloudCover, 10000.0, SUNRISE, SUNSET, NOON);
    }

    @Test
    public void eachPhotographerTypeWeighsTheSameOvercastMorningHourItsOwnWay() {
        // One hour after sunrise, which the scores below treat as golden hour for the types that
        // count it.
        FotoScoreModel morningOvercast = sample(SUNRISE + HOUR, 0.9);
        // 3 (golden hour) + 2 dry + 1 calm + 3 cloud + 2 visibility, capped at 10
        assertEquals(10, helper.scoreActivity(0, morningOvercast));
        // 3 + 2 dry + 2 calm - 2 cloud outside 0.3..0.7 + 2 visibility; types 2 and 3 score alike
        assertEquals(7, helper.scoreActivity(1, morningOvercast));
        assertEquals(7, helper.scoreActivity(2, morningOvercast));
        assertEquals(7, helper.scoreActivity(3, morningOvercast));
        // 1 + 3 dry + 5 wind at most 3 - 2 cloud + 2 visibility
        assertEquals(9, helper.scoreActivity(4, morningOvercast));
        // 2 + 3 + 2 + 3 + 1, capped at 10
        assertEquals(10, helper.scoreActivity(5, morningOvercast));
        // the night sky is not scored by day
        assertEquals(0, helper.scoreActivity(6, morningOvercast));
        // -2 (not midday) + 2 dry + 2 calm - 2 cloud + 2 visibility
        assertEquals(2, helper.scoreActivity(7, morningOvercast));
        // unknown type and no data
        assertEquals(0, helper.scoreActivity(8, morningOvercast));
        assertEquals(-1, helper.scoreActivity(1, null));
    }

    @Test
    public void middayFavoursClearSkyAndNightNeedsNoCloud() {
        // Type 7 reaches the cap at midday under a clear 0.1 sky.
        assertEquals(10, helper.scoreActivity(7, sample(NOON + HOUR, 0.1)));
        // golden-hour types lose 3 around noon: -3 + 2 dry + 2 calm - 2 cloud + 2 visibility
        assertEquals(1, helper.scoreActivity(1, sample(NOON + HOUR, 0.9)));
        // three hours after sunset: 3 + 2 dry + 1 calm, then +5 / -5 for cloud, + 2 visibility
        assertEquals(10, helper.scoreActivity(6, sample(SUNSET + 3 * HOUR, 0.05)));
        // The same night hour under 0.9 cloud: 3 + 2 + 1 - 5 + 2 = 3.
        assertEquals(3, helper.scoreActivity(6, sample(SUNSET + 3 * HOUR, 0.9)));
    }
}

/*
 * Checks how NotificationHelper.showCustomAlertNotification applies a custom alert's thresholds,
 * using Robolectric's shadow NotificationManager. Hours are built relative to the current hour.
 * Each test passes one alert and a list of hours, then looks for a notification under the alert's
 * id plus 9.
 */
package com.pa.weatherapps.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import app.weather.AlertData;
import app.weather.CustomAlert;
import com.google.android.gms.maps.model.LatLng;
import com.pa.appleweatherkit.model.Hours;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertRuleTest {

    private static Hours hour(int fromNow, double cloudCover, double temperature) {
        Hours hours = new Hours();
        // The start is an ISO-8601 instant at the top of an hour, fromNow hours from the current
        // one; negative values give hours already past.
        hours.setForecastStart(Instant.now().truncatedTo(ChronoUnit.HOURS).plus(fromNow, ChronoUnit.HOURS).toString());
        hours.setCloudCover(cloudCover);
        hours.setTemperature(temperature);
        return hours;
    }

    /**
     * Only the first hour still to come is weighed, and only against the thresholds switched on:
     * here clouds above 50 %, with the temperature threshold (above 10) saved but switched off.
     */
    @Test
    public void firstComingHourIsWeighedAgainstTheEnabledThresholdsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        AlertData data = new AlertData(-1, 0, 0, -1, 0, 0, -1, 0, 10, -1, 0, 0, 0, 0, 50, 0);
        CustomAlert alert = new CustomAlert(3, "Oslo", new LatLng(59.91, 10.75), "NO", "Europe/Oslo", data);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper helper = new NotificationHelper(context);

        // The hour two back is past, and the first hour to come has 0.3 cloud, under the 50 %
        // threshold. The later 0.9 hour is never weighed, so nothing is posted.
        helper.showCustomAlertNotification(alert, List.of(hour(-2, 0.9, 30), hour(1, 0.3, 30), hour(2, 0.9, 30)));
        assertNull(shadowOf(manager).getNotification(3 + 9));

        // Cloud at 0.8 is above 50 %, so a notification is posted. The 30 °C temperature is also
        // above 10, but that threshold is off, so the text must not name temperature.
        helper.showCustomAlertNotification(alert, List.of(hour(1, 0.8, 30)));
        Notification posted = shadowOf(manager).getNotification(3 + 9);
        assertNotNull(posted);
        // EXTRA_TEXT holds the body, in which each matched threshold appears as its label followed
        // by a colon.
        String text = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text.contains(context.getString(com.pa.weatherapps.R.string.clouds) + ": "));
        assertFalse(text.contains(context.getString(com.pa.weatherapps.R.string.temperature)));
    }

    /** Intensity "below" medium: a heavy hour raises no alert, a light one does. */
    @Test
    public void intensityBelowMediumMatchesOnlyLighterRain() {
        Context context = RuntimeEnvironment.getApplication();
        AlertData data = new AlertData(-1, 0, 0, 0, 1, 2, -1, 0, 0, -1, 0, 0, -1, 0, 0, 0);
        CustomAlert alert = new CustomAlert(4, "Oslo", new LatLng(59.91, 10.75), "NO", "Europe/Oslo", data);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Hours heavy = hour(1, 0.5, 10);
        // An intensity of 5.0 counts as heavy here and 0.5 as light, as the test's description
        // says.
        heavy.setPrecipitationIntensity(5.0);
        new NotificationHelper(context).showCustomAlertNotification(alert, List.of(heavy));
        assertNull(shadowOf(manager).getNotification(4 + 9));

        Hours light = hour(1, 0.5, 10);
        light.setPrecipitationIntensity(0.5);
        // A new helper is used for each call, and both post under the same id 4 plus 9, so the
        // second check sees only what the light hour produced.
        new NotificationHelper(context).showCustomAlertNotification(alert, List.of(light));
        assertNotNull(shadowOf(manager).getNotification(4 + 9));
    }
}

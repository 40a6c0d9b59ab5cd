/*
 * Hosts the sun times, moon, aurora and sun-moon map fragments in a bare AppCompatActivity.
 * MainActivity.currentLatLng gives them the place, and fragment results under their command keys
 * give the date. The first test checks the sun phase times, the moon phase label and aurora
 * readings fetched from a StandInServer. It also checks the intents that the card buttons start.
 * The second test draws the map panel's text backgrounds into bitmaps to check where the tint
 * lands.
 */
package app.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.pa.weatherapps.R;
import com.pa.weatherapps.activity.SunPositionActivity;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.moon.MoonCalendarActivity;
import com.pa.weatherapps.view.SunsetTimesView;

import app.minezo.map.FakeGoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SkyCardsTest {

    /**
     * Fairbanks; the same latitude must come back as the extra of the sun position intent.
     */
    private static final double LAT = 64.84, LON = -147.72;
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static Bundle command(long date) {
        // Each command marks the location as changed and carries the date as epoch milliseconds.
        Bundle bundle = new Bundle();
        bundle.putBoolean("location_changed", true);
        bundle.putLong("date_long", date);
        return bundle;
    }

    /** The sky cards for Fairbanks: sun phases, the moon, aurora readings from the stand-in server, and their buttons. */
    @Test
    public void skyCardsShowTheSunMoonAndAuroraOfThePlace() throws Exception {
        // start is midnight UTC of the previous day, so every served reading lies in the past.
        Instant start = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS);
        File file = File.createTempFile("sky", ".json");
        Files.writeString(file.toPath(), "{\"locations\":[{\"name\":\"Fairbanks\",\"latitude\":" + LAT + ",\"longitude\":" + LON
                + ",\"hours\":[{\"time\":\"" + start + "\",\"cloudCover\":0.3}]}],\"spaceWeather\":{\"kp\":[{\"time\":\"" + start
                + "\",\"kp\":5}],\"solarWind\":[{\"time\":\"" + start + "\",\"bz\":-12.5,\"bt\":14.0,\"speed\":610.0,\"density\":8.0}]}}");
        server = StandInServer.start(0, file);
        // A static field, so each test that needs a place sets it before its fragments are
        // created.
        MainActivity.currentLatLng = new LatLng(LAT, LON);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        SunTimesFragment sunTimes = new SunTimesFragment();
        MoonInfoFragment moon = new MoonInfoFragment();
        AuroraFragment aurora = new AuroraFragment();
        SunMoonFragment map = new SunMoonFragment();
        // commitNow attaches all four fragments synchronously, before any command is sent.
        fragments.beginTransaction().add(android.R.id.content, sunTimes).add(android.R.id.content, moon)
                .add(android.R.id.content, aurora).add(android.R.id.content, map).commitNow();
        // 2024-03-20 12:00 UTC: equinox, the sun rises and sets at Fairbanks.
        long date = 1710936000000L;
        // Only the sun times and moon fragments get commands, each under its own key; idle then
        // runs any work they posted.
        fragments.setFragmentResult("sky_command_key_st", command(date));
        fragments.setFragmentResult("sky_command_key_mi", command(date));
        shadowOf(Looper.getMainLooper()).idle();

        SunsetTimesView sunrise = sunTimes.requireView().findViewById(R.id.golden_morning_view);
        SunsetTimesView sunset = sunTimes.requireView().findViewById(R.id.dusk_view);
        // Both times use a 12-hour clock with two-digit hours, the morning golden time before noon
        // and dusk after it.
        assertTrue(sunrise.getPhaseTime(), sunrise.getPhaseTime().matches("\\d\\d:\\d\\d AM"));
        assertTrue(sunset.getPhaseTime(), sunset.getPhaseTime().matches("\\d\\d:\\d\\d PM"));
        TextView phase = moon.requireView().findViewById(R.id.textViewPhaseName);
        assertTrue(phase.getText().toString(), phase.getText().toString().startsWith(activity.getString(R.string.sun_moon_moon_phase) + " : "));

        TextView bz = aurora.requireView().findViewById(R.id.activityText);
        long end = System.currentTimeMillis() + 30_000;
        // The aurora values arrive from the server off the main thread, so the loop idles the
        // looper and polls for up to 30 seconds; -12.5 is the bz of the served solar wind entry.
        while (!"-12.5".equals(bz.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("-12.5", bz.getText().toString());
        assertNotEquals("", ((TextView) aurora.requireView().findViewById(R.id.secondaryText)).getText().toString());

        moon.requireView().findViewById(R.id.btnMoonCalendar).performClick();
        // Clicks only record the started intents, and getNextStartedActivity returns them in the
        // order they were started.
        assertEquals(MoonCalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        map.requireView().findViewById(R.id.sun_position_button).performClick();
        Intent position = shadowOf(activity).getNextStartedActivity();
        assertEquals(SunPositionActivity.class.getName(), position.getComponent().getClassName());
        // The latitude extra must be LAT, taken from currentLatLng.
        assertEquals(LAT, position.getDoubleExtra("latitude", 0), 1e-9);
    }

    /** The map card's panel: the tint colours the frame of the time and azimuth, not what stands behind their text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapPanelTextStaysReadable() {
        // NATIVE graphics mode makes drawing into a Bitmap produce real pixels for the checks
        // below.
        MainActivity.currentLatLng = new LatLng(39.74, -104.99);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SunMoonFragment map = new SunMoonFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // A fresh FakeGoogleMap only satisfies onMapReady; nothing is read back from it.
        map.onMapReady(new FakeGoogleMap().map);

        for (int id : new int[]{R.id.info_title, R.id.info_value}) {
            TextView text = map.requireView().findViewById(id);
            // The background alone is drawn into a 120 by 48 bitmap, with no text on top.
            Bitmap shot = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
            text.getBackground().setBounds(0, 0, 120, 48);
            text.getBackground().draw(new Canvas(shot));
            // The centre pixel, where the text sits, must be transparent or a colour other than
            // the text's. Alpha is masked off so only RGB is compared.
            int behind = shot.getPixel(60, 24);
            assertTrue(Integer.toHexString(behind), Color.alpha(behind) == 0
                    || (behind & 0xFFFFFF) != (text.getCurrentTextColor() & 0xFFFFFF));
            // The pixel at the left edge lies on the frame, which must carry the text colour.
            assertEquals(text.getCurrentTextColor() & 0xFFFFFF, shot.getPixel(0, 24) & 0xFFFFFF);
        }
    }
}

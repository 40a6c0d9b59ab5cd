package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

import app.res.ResourceIds;
import app.weather.Session;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.roomdb.MyRoomDb;
import com.pa.weatherapps.session.SessionsManagerActivity;
import standin.ForecastFiles;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionScreensTest.BerlinGeocoder.class)
public class SessionScreensTest {

    /** The device's geocoder names every point Berlin, Germany. */
    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        /**
         * Every call yields one German address, locality Berlin and country code DE, whatever the
         * coordinates. That locality is the "Berlin" the first test expects in the place's row.
         */
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.GERMANY);
            address.setCountryCode("DE");
            address.setLocality("Berlin");
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    /** The device's geocoder cannot reach its service. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            // Reports an error to the listener instead of addresses, so the picked place cannot be
            // named.
            listener.onError("Service not Available");
        }
    }

    /**
     * Only set by tests that start a server, hence the null check in stop.
     */
    private StandInServer server;

    /** The Room database is a process-wide singleton: the stored session and forecast would reach other tests. */
    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
        MyRoomDb db = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication());
        // Clearing runs on Room's executor, and get blocks until it is done, so the next test
        // starts with empty tables. Any failure surfaces here.
        MyRoomDb.executor.submit(db::clearAllTables).get();
    }

    /**
     * Up to 300 passes. Each pass moves the main looper 20 ms, asks the supplier, and sleeps 50
     * ms, for about 15 s of real time. It returns the first non-null view, and throws
     * AssertionError("not shown") if none appears.
     */
    private static View waitFor(Supplier<View> view) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View found = view.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown");
    }

    /** Adds a session named "Dunes at dawn" and picks Berlin for it, as the place picker returns it. */
    private static void addDunesAtDawnInBerlin(SessionsManagerActivity activity) throws InterruptedException {
        // The add item opens the editor. The name field is waited for because it is not there at
        // once.
        shadowOf(activity).clickMenuItem(ResourceIds.action_add_session);
        ((EditText) waitFor(() -> activity.findViewById(ResourceIds.sessionName))).setText("Dunes at dawn");
        activity.findViewById(ResourceIds.addLocation).performClick();
        // The place picker is never run. Its result, latitude and longitude only with no name, is
        // fed straight back, so naming the place is left to the geocoder shadow.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 52.52).putExtra("longitude", 13.405));
    }

    /** A session named and given a picked place in the session screen shows that place's forecast and is listed. */
    @Test
    public void sessionWithAPickedPlaceShowsItsForecastAndIsListed() throws Exception {
        // 48 served hours for Berlin, each with a value of 5 + i % 24.
        server = StandInServer.start(0, ForecastFiles.hourly("Berlin", 52.52, 13.405, 48, i -> 5 + i % 24));
        MyRoomDb db = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication());
        // Cleared here as well, so this test starts with empty tables.
        MyRoomDb.executor.submit(db::clearAllTables).get();

        SessionsManagerActivity activity = Robolectric.buildActivity(SessionsManagerActivity.class).setup().get();
        // Waits until the summary has text, so the screen has finished loading before the session
        // is added.
        waitFor(() -> {
            TextView summary = activity.findViewById(ResourceIds.sessionsSummary);
            return summary != null && summary.length() > 0 ? summary : null;
        });
        addDunesAtDawnInBerlin(activity);

        // The place's row fills in once ForecastAdapter2 has the forecast from the stand-in server.
        RecyclerView rows = activity.findViewById(ResourceIds.sessionRecycler);
        TextView range = (TextView) waitFor(() -> {
            View row = rows.getChildCount() == 0 ? null : rows.getChildAt(0);
            TextView text = row == null ? null : row.findViewById(ResourceIds.temperature_range_view);
            return text != null && text.length() > 0 ? text : null;
        });
        assertEquals("Berlin", ((TextView) rows.getChildAt(0).findViewById(ResourceIds.feels_like_view)).getText().toString());
        assertNotEquals("", range.getText().toString());

        // Home returns to the list, whose first row must show the new session's name.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TextView listed = (TextView) waitFor(() -> {
            RecyclerView list = activity.findViewById(ResourceIds.sessionsList);
            return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(ResourceIds.session_description_view);
        });
        assertEquals("Dunes at dawn", listed.getText().toString());
    }

    /** A place picked while the geocoder cannot be reached is not added, and the user is told so. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void placePickedWhileTheGeocoderIsOfflineIsNotAdded() throws Exception {
        SessionsManagerActivity activity = Robolectric.buildActivity(SessionsManagerActivity.class).setup().get();
        addDunesAtDawnInBerlin(activity);
        // The wait is the assertion: it throws unless the latest toast reads locationNotAdded. The
        // decor view is returned only as a non-null marker.
        waitFor(() -> "locationNotAdded".equals(ShadowToast.getTextOfLatestToast()) ? activity.getWindow().getDecorView() : null);
    }

    /** A new session given a Berlin place on a device in Denver is stored in Berlin's zone. */
    @Test
    public void newSessionTakesThePickedPlacesZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // The device zone is set to Denver and restored in finally, so later tests run with the
        // original default whatever happens here.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        try {
            server = StandInServer.start(0, ForecastFiles.hourly("Berlin", 52.52, 13.405, 48, i -> 5 + i % 24));
            SessionsManagerActivity activity = Robolectric.buildActivity(SessionsManagerActivity.class).setup().get();
            addDunesAtDawnInBerlin(activity);
            // Waits for the row's forecast, so that no load is left running when the server stops.
            RecyclerView rows = activity.findViewById(ResourceIds.sessionRecycler);
            waitFor(() -> {
                TextView range = rows.getChildCount() == 0 ? null : rows.getChildAt(0).findViewById(ResourceIds.temperature_range_view);
                return range != null && range.length() > 0 ? range : null;
            });

            MyRoomDb db = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication());
            // The only stored session must carry Europe/Berlin, not the device's America/Denver.
            assertEquals("Europe/Berlin", MyRoomDb.executor.submit(() -> db.getSetDao().getAll()).get().get(0).getTimezoneId());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /**
     * Inserted on Room's executor with id 0. The returned row id is unboxed from Long and narrowed
     * to int, then set on the session.
     */
    private static Session stored(String title, long time, String timeZoneId) throws Exception {
        MyRoomDb db = MyRoomDb.getDatabase(RuntimeEnvironment.getApplication());
        Session session = new Session(0, title, time, timeZoneId, Collections.emptyList());
        session.setSessionId((int) (long) MyRoomDb.executor.submit(() -> db.getSetDao().insert(session)).get());
        return session;
    }

    /** With sessions in 40 and in 4 days, the summary counts to the nearer one. */
    @Test
    public void summaryCountsToTheNextSession() throws Exception {
        // A day is 86,400,000 ms. The extra hour on each session keeps them a full 4 and 40 days
        // ahead while time passes before the screen counts.
        long day = 24 * 3600_000L, now = System.currentTimeMillis();
        stored("Far", now + 40 * day + 3600_000L, "UTC");
        stored("Near", now + 4 * day + 3600_000L, "UTC");

        SessionsManagerActivity activity = Robolectric.buildActivity(SessionsManagerActivity.class).setup().get();
        TextView summary = (TextView) waitFor(() -> {
            TextView text = activity.findViewById(ResourceIds.sessionsSummary);
            return text != null && text.length() > 0 ? text : null;
        });
        // Expects 2 planned sessions, 4 days to the nearer one, and 0 past sessions.
        assertEquals("plannedSessionsMany 2 4 days, 0 pastSessions", summary.getText().toString());
    }

    /** Renaming an opened Denver session keeps its time and zone: the list shows the same Denver time. */
    @Test
    public void renamedSessionKeepsItsTime() throws Exception {
        long time = System.currentTimeMillis() + 5 * 24 * 3600_000L;
        // Five days ahead, stored with the America/Denver zone.
        stored("Dunes", time, "America/Denver");

        SessionsManagerActivity activity = Robolectric.buildActivity(SessionsManagerActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(ResourceIds.sessionsList);
            return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
        }).findViewById(ResourceIds.session_content_view).performClick();
        EditText name = (EditText) waitFor(() -> {
            EditText text = activity.findViewById(ResourceIds.sessionName);
            return text != null && text.length() > 0 ? text : null;
        });
        name.setText("Dunes at dawn");
        // The same menu item used to add a session is clicked in the opened session after
        // renaming. Home then returns to the list.
        shadowOf(activity).clickMenuItem(ResourceIds.action_add_session);
        shadowOf(activity).clickMenuItem(android.R.id.home);

        TextView listed = (TextView) waitFor(() -> {
            RecyclerView list = activity.findViewById(ResourceIds.sessionsList);
            View row = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
            TextView title = row == null ? null : row.findViewById(ResourceIds.session_description_view);
            // Waits until the first row shows the new name and returns that row's time view.
            return title != null && title.getText().toString().equals("Dunes at dawn") ? row.findViewById(ResourceIds.session_time_view) : null;
        });
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Only the first line of the time text is compared. It must equal the original time
        // formatted in Denver's zone.
        assertEquals(WeatherUtilities.formatTimePattern(activity, calendar, TimeZone.getTimeZone("America/Denver")),
                listed.getText().toString().split("\n")[0]);
    }
}

/*
 * Robolectric tests for two map place pickers and for the place search. In the picker tests a fake
 * GoogleMap is handed to the fragment and a long press at 47.56, 13.65 is fired through it. The
 * test waits for the progress view to hide, confirms, renames the place in the name dialog, and
 * checks the activity's result extras. online() turns on network and GPS before each test, since
 * the screens check both. A Geocoder shadow makes searches fail so the error path can be checked.
 */
package app.minezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.pa.weatherapps.activity.PhotoSpotsPickLocationActivity;
import com.pa.weatherapps.activity.PickLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class MapPickersTest {

    /** The device's geocoder cannot reach its service. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        /**
         * Only this overload of getFromLocationName is replaced. It reports an error to the
         * listener and never returns results.
         */
        @Implementation
        protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
            listener.onError("Service not Available");
        }
    }

    /** Network and location services on, as the map screens check before wiring their gestures. */
    static void online() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Gives the active network the INTERNET capability, so a connectivity check sees the
        // device as online.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Before
    public void setUp() {
        online();
    }

    /**
     * Checks the condition before each pass. Each pass sleeps 25 ms and then drains the main
     * looper, for up to 200 passes, about 5 s. On a timeout it returns quietly, and the next
     * assertion fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null if there
     * is none. Null makes confirmName fail when it reads the text.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void confirmName(Activity activity) throws InterruptedException {
        // Assumes the name dialog is the last dialog shown, which is why this runs straight after
        // the confirm call.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(dialog.getWindow().getDecorView());
        // The field starts out holding location_name_fallback. The typed name must then replace it
        // in the result.
        assertEquals("location_name_fallback", name.getText().toString());
        name.setText("Hallstatt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button ends the activity. Result code and extras are read only once it is
        // finishing. The coordinates must match the long-pressed point within 1e-9.
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(47.56, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(13.65, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Hallstatt", result.getStringExtra("location_name"));
    }

    @Test
    public void pickLocationReturnsTheLongPressedPlaceWithItsName() throws Exception {
        // Started with an empty Intent, so the picker opens without extras.
        PickLocationActivity activity = Robolectric.buildActivity(PickLocationActivity.class, new Intent()).setup().get();
        PickLocationFragment fragment = (PickLocationFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.pick_location_container);
        FakeGoogleMap fake = new FakeGoogleMap();
        fragment.onMapReady(fake.map);

        // The same point that confirmName expects back in the result extras.
        fake.fire("setOnMapLongClickListener", "onMapLongClick", new LatLng(47.56, 13.65));
        View progress = fragment.requireView().findViewById(ResourceIds.progress_bar);
        // The progress view hiding marks the end of the work started by the long press, so the
        // selection is confirmed only after it has finished.
        waitFor(() -> progress.getVisibility() == View.GONE);
        fragment.confirmSelection();
        confirmName(activity);
    }

    @Test
    public void photoSpotPickerReturnsTheLongPressedPlace() throws Exception {
        PhotoSpotsPickLocationActivity activity = Robolectric.buildActivity(PhotoSpotsPickLocationActivity.class, new Intent()).setup().get();
        Fragment found = activity.getSupportFragmentManager().findFragmentById(ResourceIds.pick_location_container);
        PhotoSpotLocationFragment fragment = (PhotoSpotLocationFragment) found;
        FakeGoogleMap fake = new FakeGoogleMap();
        fragment.onMapReady(fake.map);
        // setupMap is called here in addition to onMapReady, which the other picker test does not
        // do.
        fragment.setupMap();

        fake.fire("setOnMapLongClickListener", "onMapLongClick", new LatLng(47.56, 13.65));
        View progress = fragment.requireView().findViewById(ResourceIds.photo_spots_map_pb_piv);
        waitFor(() -> progress.getVisibility() == View.GONE);
        fragment.confirmLocation();
        confirmName(activity);
    }

    /** A place search whose lookup fails closes its progress dialog and says nothing was found. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void failedSearchClosesItsDialogAndSaysNothingFound() {
        PickLocationActivity activity = Robolectric.buildActivity(PickLocationActivity.class, new Intent()).setup().get();
        // Idled so the toolbar menu, and with it the search item, exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = activity.findViewById(ResourceIds.toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(ResourceIds.action_search).getActionView();
        // Passing true submits the query, which starts the lookup that the shadow fails. The next
        // idle delivers that error on the main thread.
        search.setQuery("Hallstatt", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the search's progress dialog. It must be closed, and a toast must
        // report that nothing was found.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("noAddressFound", ShadowToast.getTextOfLatestToast());
    }
}

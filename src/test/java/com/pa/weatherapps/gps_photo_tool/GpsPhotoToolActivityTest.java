/*
 * Drives GpsPhotoToolActivity under Robolectric through its add-photos flow and its two tabs, then
 * checks the map markers, the thumbnail strip, the list and the photo count. Each photo is a real
 * JPEG written to a temporary folder, sometimes tagged with EXIF GPS. It is served through the
 * shadow content resolver under a document uri. The PlaceGeocoder shadow fixes the place names. A
 * FakeGoogleMap is handed to the map fragment before any photo is picked, and the test reads
 * marker positions back from its recorded calls. Photo loading finishes off the main thread, so
 * waitFor polls while idling the main looper.
 */
package com.pa.weatherapps.gps_photo_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.minezo.map.FakeGoogleMap;
import app.photos.ui.PhotoInfo;
import app.photos.ui.PhotoMapFragment;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsPhotoToolActivityTest.PlaceGeocoder.class)
public class GpsPhotoToolActivityTest {
    /**
     * Gives each test a fresh folder for its JPEGs, deleted after the test, so file names from one
     * test never clash with another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's geocoder names the points north of 60° Tromso, the others Denver. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Stands in for Geocoder.getFromLocation and always returns one US address whose locality
         * depends on latitude alone, ignoring longitude and maxResults; 69.65 gives Tromso and
         * 39.74 gives Denver.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality(latitude > 60 ? "Tromso" : "Denver");
            return Collections.singletonList(address);
        }
    }

    /** A small JPEG, with EXIF GPS tags where a position is given, served under a document uri as the picker hands it back. */
    private Uri photo(String name, LatLng position) throws Exception {
        // newFile fails if the name already exists in the folder, so photo names must be unique
        // within one test.
        File file = folder.newFile(name);
        // A new BufferedImage holds only zero pixels, so this writes a plain black 64x48 JPEG that
        // ExifInterface can then rewrite.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (position != null) {
            // setLatLong only changes the tags in memory, and saveAttributes writes them back into
            // the file; without it the photo would reach the activity untagged.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(position.latitude, position.longitude);
            exif.saveAttributes();
        }
        // The uri's last path segment is the file name, which the tests later use to tell the
        // photos apart.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + name);
        // The supplier runs on every open of the uri and returns a new stream from the file's
        // start, so each read of the photo gets the whole JPEG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // The lambda cannot throw the checked exception, so it is wrapped in an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /**
     * Checks the condition up to 400 times, 25 ms apart, for about 10 s in all. After each sleep
     * it idles the main looper so work posted from background threads is delivered. On timeout it
     * returns quietly and leaves the failure to the assertions that follow.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Three images picked with the add action: the two with GPS tags go on the map with their place names, the third into the strip and all three into the list. */
    @Test
    public void picksPhotosOntoTheMapAndList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The GPS provider is switched on in the shadow LocationManager before the activity is
        // built, so the activity already sees it enabled when it starts.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments and menu exist before the test uses them.
        GpsPhotoToolActivity activity = Robolectric.buildActivity(GpsPhotoToolActivity.class).setup().get();
        PhotoMapFragment mapFragment = (PhotoMapFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.gps_photo_container);
        FakeGoogleMap fake = new FakeGoogleMap();
        // The fake map is handed in directly, so every addMarker and clear call lands in
        // fake.calls instead of on a real map.
        mapFragment.onMapReady(fake.map);

        // Denver lies below 60° and Tromso above, so the shadow geocoder gives them the place
        // names the test checks for.
        LatLng denver = new LatLng(39.74, -104.99), tromso = new LatLng(69.65, 18.96);
        // The clip is created holding the Denver photo and the next two items are added to it, the
        // last one without GPS tags; the empty label plays no part in the test.
        ClipData picked = ClipData.newRawUri("", photo("denver.jpg", denver));
        picked.addItem(new ClipData.Item(photo("tromso.jpg", tromso)));
        picked.addItem(new ClipData.Item(photo("plain.jpg", null)));
        // Clicking the add action must start the document picker for a result, and the test takes
        // that intent and checks its action.
        shadowOf(activity).clickMenuItem(ResourceIds.action_add_photos);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Intent result = new Intent();
        result.setClipData(picked);
        // Answers the picker with RESULT_OK and the three-item clip, as if the user had picked the
        // three files.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);

        // Each poll rescans the whole call log; the set drops duplicates, so the count reaches 2
        // only when two distinct positions have been drawn. Each call is an array of the method
        // name and its argument array, with the MarkerOptions first.
        Set<LatLng> markers = new HashSet<>();
        waitFor(() -> {
            for (Object[] call : fake.calls) {
                if (call[0].equals("addMarker")) markers.add(((MarkerOptions) ((Object[]) call[1])[0]).getPosition());
            }
            return markers.size() == 2;
        });
        // Only the two GPS-tagged photos become markers.
        assertEquals(Set.of(denver, tromso), markers);
        RecyclerView strip = activity.findViewById(ResourceIds.thumbList);
        // The untagged photo goes to the strip: its container is visible and holds exactly one
        // item.
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.thumbContainer).getVisibility());
        assertEquals(1, strip.getAdapter().getItemCount());

        // The list holds all three photos whether or not they have GPS.
        ArrayList<PhotoInfo> photos = activity.getPhotos();
        assertEquals(3, photos.size());
        for (PhotoInfo photo : photos) {
            // The photos are told apart by the file name at the end of their uri, since the list
            // order is not checked.
            if (photo.getUri().getLastPathSegment().equals("plain.jpg")) {
                assertNull(photo.getLatLng());
            } else {
                assertEquals(photo.getUri().getLastPathSegment().equals("denver.jpg") ? denver : tromso, photo.getLatLng());
                // The place name comes from the shadow geocoder, chosen by each photo's latitude.
                assertEquals(denver.equals(photo.getLatLng()) ? "Denver" : "Tromso", photo.getLocationsName());
            }
        }

        TabLayout tabs = activity.findViewById(ResourceIds.gps_photo_tabs);
        // Tab 1 is the list; idling the looper runs the work posted by the tab switch before its
        // views are read.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = activity.findViewById(ResourceIds.photoCountText);
        RecyclerView grid = activity.findViewById(ResourceIds.photoRecyclerView);
        // The count text is the number followed by the plural string as this build resolves it.
        assertEquals("3 photoPlural", count.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** The positions of the markers drawn since the map was last cleared. */
    private static Set<LatLng> markers(FakeGoogleMap fake) {
        // A clear call empties the set, so only markers drawn after the last clear count; for
        // example addMarker A, clear, addMarker B gives just B.
        Set<LatLng> markers = new HashSet<>();
        for (Object[] call : fake.calls) {
            if (call[0].equals("clear")) markers.clear();
            if (call[0].equals("addMarker")) markers.add(((MarkerOptions) ((Object[]) call[1])[0]).getPosition());
        }
        return markers;
    }

    /** Two photos added while the List tab shows, then one deleted from it: each tab shows the stored photos after switching, on each visit. */
    @Test
    public void eachTabShowsTheStoredPhotosAfterSwitching() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsPhotoToolActivity activity = Robolectric.buildActivity(GpsPhotoToolActivity.class).setup().get();
        FakeGoogleMap fake = new FakeGoogleMap();
        ((PhotoMapFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.gps_photo_container)).onMapReady(fake.map);
        TabLayout tabs = activity.findViewById(ResourceIds.gps_photo_tabs);
        // Opens the list tab first, so the photos arrive while the map is hidden.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        LatLng denver = new LatLng(39.74, -104.99), tromso = new LatLng(69.65, 18.96);
        ClipData picked = ClipData.newRawUri("", photo("denver.jpg", denver));
        picked.addItem(new ClipData.Item(photo("tromso.jpg", tromso)));
        shadowOf(activity).clickMenuItem(ResourceIds.action_add_photos);
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // Waits until the map has drawn both markers since its last clear.
        waitFor(() -> markers(fake).size() == 2);
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching back to the map tab, both markers must still be on it, even if the map
        // was redrawn.
        assertEquals(Set.of(denver, tromso), markers(fake));

        tabs.getTabAt(1).select();
        // Waits for the grid to lay out two rows, because the loop below reaches them through
        // getChildAt.
        waitFor(() -> ((RecyclerView) activity.findViewById(ResourceIds.photoRecyclerView)).getChildCount() == 2);
        assertEquals("2 photoPlural", ((TextView) activity.findViewById(ResourceIds.photoCountText)).getText().toString());
        RecyclerView grid = activity.findViewById(ResourceIds.photoRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Finds the Denver row by its title and clicks its container, which should open the
            // options dialog.
            if (((TextView) grid.getChildAt(i).findViewById(ResourceIds.title)).getText().toString().equals("Denver")) {
                grid.getChildAt(i).findViewById(ResourceIds.itemContainer).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the latest dialog's list and clicks the option at position 1, which the count
        // check below expects to remove the Denver photo.
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 photoSingular", ((TextView) activity.findViewById(ResourceIds.photoCountText)).getText().toString());

        tabs.getTabAt(0).select();
        // Back on the map tab, the redraw after the clear must leave only Tromso's marker.
        waitFor(() -> markers(fake).size() == 1);
        assertEquals(Set.of(tromso), markers(fake));
    }
}

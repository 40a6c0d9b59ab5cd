/*
 * Keeps the photo list and the map in step with the database: every change writes through
 * WeatherDatabase, then showPhotos reloads all rows and hands the same list to both fragments.
 * Adding runs on a worker thread that opens and closes its own database and returns to the UI
 * thread to refresh; reads and deletes run on the caller's thread. The tab listener only swaps
 * which of the two always-added fragments is visible.
 */
package com.pa.weatherapps.gps_photo_tool;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.activity.ThemedActivity;
import app.database.WeatherDatabase;
import app.photos.ui.PhotoInfo;
import app.photos.ui.PhotoListFragment;
import app.photos.ui.PhotoMapFragment;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;

/**
 * GPS photo tool: the photos of the gps_tool_photos table on a map (PhotoMapFragment) and in a
 * grid (PhotoListFragment), one tab each. A photo's options open or delete it; the toolbar's add
 * action picks images to add.
 */
public class GpsPhotoToolActivity extends ThemedActivity {

    /**
     * Replaced by the restored instances after recreation, so these fresh ones are used only on a
     * first launch.
     */
    private PhotoMapFragment mapFragment = new PhotoMapFragment();
    private PhotoListFragment listFragment = new PhotoListFragment();
    /**
     * Registered at construction, as launchers must be before the activity starts; the picked list
     * goes straight to addPhotos.
     */
    private final ActivityResultLauncher<String[]> photoPicker =
            registerForActivityResult(new ActivityResultContracts.OpenMultipleDocuments(), this::addPhotos);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_gps_photo_tool);
        TabLayout tabs = findViewById(ResourceIds.gps_photo_tabs);
        // Tab 0 is the map and tab 1 the list; onTabSelected relies on this order.
        tabs.addTab(tabs.newTab().setText("Map"));
        tabs.addTab(tabs.newTab().setText("List"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition() == 0 ? mapFragment : listFragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Both tabs stay built and are shown or hidden, so showPhotos reaches each. After a
        // rotation the restored ones are taken up instead of adding a second pair.
        if (savedInstanceState == null) {
            // The map is added last and left visible, matching the first tab being selected.
            getSupportFragmentManager().beginTransaction().add(ResourceIds.gps_photo_container, listFragment, "list")
                    .hide(listFragment).add(ResourceIds.gps_photo_container, mapFragment, "map").commit();
        } else {
            listFragment = (PhotoListFragment) getSupportFragmentManager().findFragmentByTag("list");
            mapFragment = (PhotoMapFragment) getSupportFragmentManager().findFragmentByTag("map");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item id is what onOptionsItemSelected matches on.
        menu.add(Menu.NONE, ResourceIds.action_add_photos, Menu.NONE, ResourceIds2.addPhotos)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.action_add_photos) {
            photoPicker.launch(new String[]{"image/*"});
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores each picked image with a thumbnail; one whose EXIF holds a GPS position gets that
     * position and its place name, one without shows in the map's strip. The stored uri stays
     * readable after a restart.
     */
    private void addPhotos(List<Uri> uris) {
        // The work runs off the main thread, so views are touched only through runOnUiThread at
        // the end.
        new Thread(() -> {
            // Its own database handle, closed after the loop.
            WeatherDatabase database = new WeatherDatabase(this);
            for (Uri uri : uris) {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Two streams, because decoding the bitmap reads one to the end and ExifInterface
                // needs a fresh one from the start.
                try (InputStream image = getContentResolver().openInputStream(uri);
                     InputStream exif = getContentResolver().openInputStream(uri)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at an eighth of each side: a 4000x3000 image gives a 500x375
                    // thumbnail.
                    options.inSampleSize = 8;
                    // The thumbnail row is written first, and its id is used to attach the
                    // position afterwards.
                    long photoId = database.savePhotoThumbnail(BitmapFactory.decodeStream(image, null, options), uri.toString());
                    // getLatLong returns null when the EXIF has no GPS tags, so such a photo keeps
                    // only its thumbnail.
                    double[] position = new ExifInterface(exif).getLatLong();
                    if (position != null) {
                        LatLng latLng = new LatLng(position[0], position[1]);
                        database.updatePhotoLocation(photoId, latLng, WeatherUtilities.getLocationName(this, latLng));
                    }
                } catch (IOException e) {
                    // An unreadable image is logged and skipped, and the loop goes on with the
                    // next uri.
                    Log.e("GpsPhotoToolAct", "addPhotos:" + e.getMessage());
                }
            }
            database.close();
            // Runs even for an empty list, as after a cancelled picker, and then simply reloads.
            runOnUiThread(this::showPhotos);
        }).start();
    }

    /**
     * Hides the other fragment and shows this one in a single transaction; calling it for the
     * visible one changes nothing on screen.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(fragment == mapFragment ? listFragment : mapFragment).show(fragment).commit();
    }

    /**
     * The stored photos, newest first. A row without both coordinates has no position; the date
     * is the row's timestamp in epoch milliseconds.
     */
    public ArrayList<PhotoInfo> getPhotos() {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        WeatherDatabase database = new WeatherDatabase(this);
        Cursor cursor = database.getPhotosCursor();
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
                String longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
                // Coordinates come back as text and are parsed with Double.parseDouble.
                LatLng latLng = latitude == null || longitude == null ? null
                        : new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                String uri = cursor.getString(cursor.getColumnIndexOrThrow("photo_uri"));
                byte[] thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail"));
                // A row with no thumbnail blob gives a null bitmap rather than a failed decode.
                Bitmap bitmap = thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                photos.add(new PhotoInfo(uri == null ? null : Uri.parse(uri), bitmap,
                        cursor.getInt(cursor.getColumnIndexOrThrow("photo_id")), latLng,
                        cursor.getString(cursor.getColumnIndexOrThrow("location_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("timestamp"))));
            }
            cursor.close();
        }
        database.close();
        return photos;
    }

    /** Open or delete the photo. */
    public void showPhotoOptions(int photoId) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(ResourceIds2.open), getString(ResourceIds2.delete)}, (dialog, which) -> {
                    // Index 0 is Open; any other index, here only 1, is Delete.
                    if (which == 0) {
                        openPhoto(photoId);
                    } else {
                        deletePhoto(photoId);
                    }
                })
                .show();
    }

    /** Photos without a position, shown in the map's strip: open only. */
    public void showLimitedPhotoOptions(int photoId) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(ResourceIds2.open)}, (dialog, which) -> openPhoto(photoId))
                .show();
    }

    private void openPhoto(int photoId) {
        // Reloads every row to find this id's uri; an unknown id or a row without a uri opens
        // nothing.
        for (PhotoInfo photo : getPhotos()) {
            if (photo.getPhotoId() == photoId && photo.getUri() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(photo.getUri(), "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        }
    }

    private void deletePhoto(int photoId) {
        // Runs on the calling thread, then reloads both views.
        WeatherDatabase database = new WeatherDatabase(this);
        database.deletePhoto(photoId);
        database.close();
        showPhotos();
    }

    private void showPhotos() {
        ArrayList<PhotoInfo> photos = getPhotos();
        // isAdded guards against a fragment not yet attached, as when a refresh lands before the
        // add transaction has run.
        if (listFragment.isAdded()) {
            listFragment.populateList(photos);
        }
        if (mapFragment.isAdded()) {
            mapFragment.setPhotos(photos);
        }
    }
}

package com.pa.weatherapps.gps_photo_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.database.WeatherDatabase;
import app.photos.ui.PhotoInfo;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class GpsPhotoToolActivityTest {

    @Test
    public void listsTheStoredPhotosWithAndWithoutPosition() {
        WeatherDatabase database = new WeatherDatabase(RuntimeEnvironment.getApplication());
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        long placed = database.savePhotoThumbnail(thumb, "/photos/a.jpg");
        database.updatePhotoLocation(placed, new LatLng(47.8, 13.04), "Salzburg");
        database.savePhotoThumbnail(thumb, "/photos/b.jpg");
        database.close();

        GpsPhotoToolActivity activity = Robolectric.buildActivity(GpsPhotoToolActivity.class).setup().get();
        ArrayList<PhotoInfo> photos = activity.getPhotos();
        assertEquals(2, photos.size());
        PhotoInfo withPosition = photos.get(0).getLatLng() != null ? photos.get(0) : photos.get(1);
        PhotoInfo without = withPosition == photos.get(0) ? photos.get(1) : photos.get(0);
        assertEquals(new LatLng(47.8, 13.04), withPosition.getLatLng());
        assertEquals("Salzburg", withPosition.getLocationsName());
        assertNull(without.getLatLng());

        TabLayout tabs = activity.findViewById(ResourceIds.gps_photo_tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = activity.findViewById(ResourceIds.photoCountText);
        RecyclerView grid = activity.findViewById(ResourceIds.photoRecyclerView);
        assertEquals("2 photoPlural", count.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}

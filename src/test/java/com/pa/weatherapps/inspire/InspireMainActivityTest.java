package com.pa.weatherapps.inspire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InspireMainActivityTest {

    /**
     * Started fresh before each test and stopped after it, so every test talks to its own server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(0, new File("unused"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void photosetPhotosAreListedAndOpened() throws InterruptedException {
        InspireMainActivity activity = Robolectric.buildActivity(InspireMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(ResourceIds.recycler_view);
        // Polls up to 300 times, 10 ms apart (about 3 s), until the adapter is set. Each idle runs
        // the main-looper callbacks the load posted; without it the adapter would never appear.
        for (int i = 0; i < 300 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first photoset is chosen without a user profile; its id is stored for the widget.
        String photosetId = activity.getSharedPreferences("PHOTOSET_NAME", Context.MODE_PRIVATE)
                .getString(activity.getString(ResourceIds2.photoset_name_key), null);
        assertEquals("72157663632177597", photosetId);
        // The grid adapter and the static list must agree, because the image screen reads the
        // static list rather than the adapter.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(9, InspireMainActivity.photos.size());

        // Runs pending layout so the grid has created the row at index 2 before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(2).findViewById(ResourceIds.photo_image).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InspireImageActivity.class.getName(), opened.getComponent().getClassName());
        // The clicked index travels as the "position" extra; -1 is the fallback, so a missing
        // extra fails the check.
        assertEquals(2, opened.getIntExtra("position", -1));

        InspireImageActivity image = Robolectric.buildActivity(InspireImageActivity.class, opened).setup().get();
        ViewPager pager = image.findViewById(ResourceIds.view_pager);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // Titles count from one, so position 2 reads "Photo 3".
        assertEquals("Photo 3 of set " + photosetId, pager.getAdapter().getPageTitle(2));
        assertNotNull(((InspirePhoto) InspireMainActivity.photos.get(2)).getUrlL());
    }
}

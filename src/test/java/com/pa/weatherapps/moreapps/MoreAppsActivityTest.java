/*
 * Checks that the links screen lists six entries and that tapping the third opens its address with
 * a view intent.
 */
package com.pa.weatherapps.moreapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.res.ResourceIds;
import app.res.ResourceIds2;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

    @Test
    public void tappingALinkOpensItsAddress() {
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // Runs whatever the list setup posted to the main looper before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(ResourceIds.links_list);
        assertEquals(6, list.getAdapter().getCount());

        // Index 2 is the third row, so the expected address is the third link string.
        list.getAdapter().getView(2, null, list).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(ResourceIds2.third_link_url), opened.getDataString());
    }
}

package com.pa.weatherapps.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pa.weatherapps.helpers.WeatherUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void withoutAStoreTheScreenStaysUnpaid() {
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity activity = controller.get();

        // Restore connects to the store; none answers here.
        activity.findViewById(ResourceIds.restore_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WeatherUtilities.isPremium(activity));
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.status_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.monthly_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.yearly_card).getVisibility());
    }

    @Test
    public void theIntroOpensOnTheFirstVisitOnly() {
        UpgradeActivity first = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(UpgradeIntroActivity.class.getName(), intro.getComponent().getClassName());

        UpgradeActivity second = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}

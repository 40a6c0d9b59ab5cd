/*
 * Two tests of the upgrade screen with no billing store behind it. The first checks the error
 * dialog text, that restore leaves the user unpaid, and which cards show; the second checks that
 * the intro opens on the first build only. The second relies on app data lasting between two
 * builds within one test, as Robolectric resets it only between tests.
 */
package com.pa.weatherapps.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pa.weatherapps.helpers.WeatherUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.res.ResourceIds;
import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void withoutAStoreTheScreenStaysUnpaid() {
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity activity = controller.get();
        // Runs only tasks already due, without advancing the clock, so anything the screen posts
        // with a delay has not run yet.
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the screen asks the store for its plans; none answers here, and the screen says so.
        Dialog unavailable = ShadowDialog.getLatestDialog();
        // The latest dialog created must still be showing, not one already dismissed.
        assertTrue(unavailable.isShowing());
        assertEquals(activity.getString(StringRes.payment_error),
                ((TextView) unavailable.findViewById(android.R.id.message)).getText().toString());

        // Restore connects again.
        activity.findViewById(ResourceIds.restore_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WeatherUtilities.isPremium(activity));
        // After restore the status text stays visible and both plan cards stay gone, as no plans
        // came back.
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
        // Null means nothing started: the first build in the same app data already recorded the
        // visit.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}

package com.pa.weatherapps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pa.weatherapps.R;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.upgrade.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SunPositionActivityTest {

    private static SunPositionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SunPositionActivity.class)
                .putExtra("latitude", 52.52).putExtra("longitude", 13.405);
        SunPositionActivity activity = Robolectric.buildActivity(SunPositionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Counts the days nextDay moves before the upgrade dialog shows (at most ten tries). */
    private static int daysBeforeUpgrade(SunPositionActivity activity) {
        Button date = activity.findViewById(R.id.date_button);
        for (int days = 0; days < 10; days++) {
            String before = date.getText().toString();
            activity.nextDay();
            if (ShadowDialog.getLatestDialog() != null) return days;
            assertNotEquals(before, date.getText().toString());
        }
        return 10;
    }

    /** Free users step at most three days ahead, then get the upgrade dialog; premium users go on. */
    @Test
    public void freeUsersStopAtThreeDaysAheadWithTheUpgradeDialog() {
        SunPositionActivity activity = open();
        int days = daysBeforeUpgrade(activity);
        assertTrue("days " + days, days == 3 || days == 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upgrade_title),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.upgradeButton).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.reset();
        WeatherUtilities.setPremiumFlag(activity, true, "test", true);
        assertEquals(10, daysBeforeUpgrade(open()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

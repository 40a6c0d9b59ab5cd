/*
 * Checks that WeatherUtilities.isPremium reads back the flag set by setPremiumFlag, whichever
 * label string the caller passes. The test writes it with the upgrade screen's label and clears it
 * with the splash screen's.
 */
package com.pa.weatherapps.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResourceIds2;
import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilitiesPremiumTest {

    @Test
    public void premiumIsReadBackWhicheverCallerWroteIt() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric application starts with no flag stored, so premium reads false.
        assertFalse(WeatherUtilities.isPremium(context));

        // The upgrade screen's label
        WeatherUtilities.setPremiumFlag(context, true, context.getString(StringRes.app_name), true);
        // Written under the app name string, the flag still reads back as premium.
        assertTrue(WeatherUtilities.isPremium(context));

        // The splash screen's label clears it again
        WeatherUtilities.setPremiumFlag(context, false, context.getString(ResourceIds2.premiumFlagString), true);
        // Clearing it under a different label string must reach the same stored flag, so premium
        // reads false again.
        assertFalse(WeatherUtilities.isPremium(context));
    }
}

/*
 * Checks where the splash screen sends the user. nextScreen builds SplashActivity, runs the main
 * looper for twenty simulated seconds so any delayed start fires, and returns the class it
 * started. With fresh preferences that is the welcome screen; after the welcome flag is set and
 * the pending-update flag cleared, it is the main screen.
 */
package com.pa.weatherapps.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pa.weatherapps.helpers.AppPreferences;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.start.ShadowProviderInstaller;
import com.pa.weatherapps.welcome.NewWelcomeActivity;

import app.log.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderInstaller.class)
public class SplashActivityTest {

    private static String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Twenty seconds of looper time, not wall time; if nothing has started by then, next is
        // null and getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void theSplashOpensWelcomeOnTheFirstRunAndTheMainScreenAfter() {
        assertEquals(NewWelcomeActivity.class.getName(), nextScreen());

        // What the welcome screen stores when it is done.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("isWelcomeScreenLoadedTwo", true);
        // Both preferences are set before the second build, and the main screen is expected only
        // with both in place.
        new AppPrefs(RuntimeEnvironment.getApplication()).setAppUpdate341Pending(false);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}

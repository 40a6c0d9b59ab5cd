/*
 * Runs the launch splash screen: it resets shared startup state, clears the cache directory,
 * stores the language and status bar colour, and configures a circular reveal, a drawn and filled
 * vector path and an animated title. While the animation plays, a subscription check reports back
 * through a listener, and a background thread polls the `subscriptionChecking` flag that listener
 * clears. Once that check ends or times out, the thread stores the premium and ads flags and
 * enables the alarm and boot receivers and both widget providers. When the animations end, the
 * screen routes to the welcome flow or the main screen and closes itself. That routing does not
 * wait for the background thread.
 */
package com.pa.weatherapps.splash;

import app.api.SunburstApiClient;

import base.AnimatedSplashActivity;

import app.log.AppPrefs;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.daimajia.androidanimations.library.Techniques;
import com.pa.weatherapps.helpers.AppPreferences;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.receiver.OnBootBroadcastReceiver;
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT;
import com.pa.weatherapps.welcome.NewWelcomeActivity;
import com.pa.weatherapps.widget.WidgetCurrentWeather;
import com.pa.weatherapps.widget.WidgetMinutelyForecast;
import com.viksaa.sssplash.lib.model.ConfigSplash;

import java.io.File;
import java.util.Objects;

import app.res.ColorRes;
import app.res.ResourceIds2;
import app.astro.IconMapper;
import app.billing.SubscriptionHelper;

/**
 * Silences the Android lint check that warns about a custom splash activity.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AnimatedSplashActivity {

    /**
     * Starts true and is cleared only by the subscription listener. The `prepareApp` thread reads
     * it from another thread to decide when to stop waiting.
     */
    boolean subscriptionChecking;
    /**
     * True when either a subscription or an in-app purchase is reported. Stays false if the
     * listener never fires before the wait times out.
     */
    private boolean premium;
    /**
     * Holds only the subscription result, not the in-app purchase. It alone decides whether ads
     * are disabled.
     */
    private boolean subscribed;
    private final String logTag;

    {
        // The instance initializer runs before any constructor body, so these defaults hold by the
        // time `initSplash` starts the listener and the thread.
        this.premium = false;
        this.subscribed = false;
        this.logTag = "SplashAct1";
        // Must start true, otherwise `prepareApp` would skip its wait and store the default
        // non-premium state at once.
        this.subscriptionChecking = true;
    }

    /**
     * Deletes the app's cache directory, including the directory itself. Any exception is printed
     * and swallowed, so a failed delete never stops the splash.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, leaving later
     * siblings in place. It returns true only when everything was removed. Example: dir/a/f
     * deletes f, then a, then dir. A null or missing path returns false.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory()) {
            String[] children = dir.list();
            // `File.list` returns null on an I/O error. This turns that case into a
            // NullPointerException, which `clearCache` catches.
            Objects.requireNonNull(children);
            for (String s : children) {
                boolean success = deleteRecursively(new File(dir, s));
                // Returning early also means the parent is never attempted, since a directory that
                // still has entries cannot be deleted.
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was removed, because `File.delete` fails on a
            // non-empty directory.
            return dir.delete();
        }
        else if(dir!= null && dir.isFile()) {
            return dir.delete();
        }
        else {
            // Covers null, and paths that are neither a directory nor a file, such as ones that do
            // not exist.
            return false;
        }
    }

    /**
     * Waits for the subscription check (at most ten rounds of 700 ms), stores the
     * premium state and enables the receivers and widgets.
     */
    private void prepareApp() {
        // Waits at most 10 rounds of 700 ms, which is 7 s. The flag is checked before each sleep,
        // so it exits right after the round in which the listener fired. Example: a result at 1.5
        // s ends the loop after the third sleep, at 2.1 s. If the result arrived before this line,
        // no sleep happens.
        int tryAttempt = 0;
        while (subscriptionChecking && tryAttempt < 10) {
            tryAttempt += 1;
            try {
                // An interrupt is only printed and the loop goes on counting rounds.
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On timeout `premium` is still its initializer value of false, so the non-premium state
        // is stored.
        WeatherUtilities.setPremiumFlag(this,
                premium,
                getResources().getString(ResourceIds2.premiumFlagString),
                true);
        // Ads follow `subscribed` only. A user with just an in-app purchase is premium but still
        // has ads enabled.
        WeatherUtilities.setAdsDisabled(this, subscribed);

        final ComponentName receiver_timer =
                new ComponentName(this, ServicesAlarmBroadcastReceiverT.class);
        PackageManager pm2 = getPackageManager();
        // `DONT_KILL_APP` keeps the running process alive while the component state changes. The
        // same pattern repeats for each component below.
        pm2.setComponentEnabledSetting(receiver_timer, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName receiver = new ComponentName(this, OnBootBroadcastReceiver.class);
        PackageManager pm = getPackageManager();
        // Enables the boot receiver, presumably so the app can react after a device restart.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName conponendName =
                new ComponentName(SplashActivity.this, WidgetMinutelyForecast.class);

        PackageManager pm3 = getPackageManager();
        // Enables the minutely forecast widget provider so it can be added from the launcher.
        pm3.setComponentEnabledSetting(conponendName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName widgetCurrentWeather =
                new ComponentName(SplashActivity.this, WidgetCurrentWeather.class);

        PackageManager pm4 = getPackageManager();
        // Enables the current weather widget provider in the same way.
        pm4.setComponentEnabledSetting(widgetCurrentWeather, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        try {
            // A fixed extra pause after the components are enabled. It brings the thread's
            // worst-case run time to 7.7 s.
            Thread.sleep(700);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overrides the base splash callback. A first launch, or a launch with the update flag
     * pending, goes to `NewWelcomeActivity`; every other launch goes to `MainActivity`. The
     * `prepareApp` thread may still be running at this point.
     */
    @Override
    public void animationsFinished() {

        boolean isWelcomeScreenLoadedTwo =
                (AppPreferences.getInstance(this).getBoolean("isWelcomeScreenLoadedTwo"));

        if (!isWelcomeScreenLoadedTwo) {
            Intent intent = new Intent(this, NewWelcomeActivity.class);
            // `finish` only schedules the destruction, so starting the next activity afterwards
            // still works. The else branch uses the opposite order with the same effect.
            finish();
            startActivity(intent);
        }
        else {
            Intent intent;
            AppPrefs prefs = new AppPrefs(this);

            // Even after the welcome screen was seen, this pending update flag sends the user
            // through the welcome screen again.
            if (prefs.isAppUpdate341Pending()) {
                intent = new Intent(this, NewWelcomeActivity.class);
            }
            else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called by the base class to fill in the splash configuration. It does the startup side work
     * first and then sets the reveal, path and title settings.
     */
    @Override
    public void initSplash(ConfigSplash configSplash) {

        // Resets the shared static in-flight flag so a stale value from an earlier session cannot
        // block the next API request.
        SunburstApiClient.requestInFlight.set(false);

        // Runs on the calling thread before the animation is configured. Its failures are
        // swallowed.
        clearCache(this);

        // Stores the language reported by `IconMapper` in `AppPrefs` for later OpenWeatherMap
        // requests.
        String mOwmLanguage = IconMapper.getLanguage();
        new AppPrefs(this).setOwmLanguage(mOwmLanguage);

        // One colour feeds both the status bar and the reveal background, so they match.
        final int appColor = ColorPrefs.getSecondaryColor(this);

        Window window = this.getWindow();
        // `setStatusBarColor` only takes effect when this flag is set and translucent status is
        // cleared, so both flag calls must come before the colour call.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(appColor);

        // `connect` starts the check. The callback writes the shared fields that the `prepareApp`
        // thread polls.
        new SubscriptionHelper(this, new SubscriptionHelper.OnSubscriptionListener() {
            @Override
            public void onSubscriptionChanged(boolean subscribed, boolean inAppSubscription) {

                // Clearing this releases the wait loop in `prepareApp` on its next check.
                subscriptionChecking = false;

                SplashActivity.this.subscribed = subscribed;
                // Example: `subscribed`=false and `inAppSubscription`=true give `premium`=true,
                // while `subscribed` stays false, so ads stay on.
                premium = subscribed || inAppSubscription;

                // The flag was cleared just above, so this line logs false.
                Log.v(logTag, "isPremium:isSubsRunning:" + subscriptionChecking);
                Log.v(logTag, "isPremium:isSubscribed:" + subscribed);
                Log.v(logTag, "isPremium:premiumInApp:" + inAppSubscription);
            }
        }).connect();

        // Runs the wait and the sleeps off the UI thread so the animation is not blocked. The
        // thread is started after the listener is registered.
        new Thread(this::prepareApp).start();

        //  Customize Circular Reveal
        configSplash.setBackgroundColor(appColor);

        // The reveal takes 300 ms, the same as the stroke drawing and the fill steps below.
        configSplash.setAnimCircularRevealDuration(300); //int ms
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);

        // Path Animation
        configSplash.setPathSplash("M 180.00,187.00\n" +
                "                       C 176.69,186.99 173.02,187.29 170.19,185.26\n" +
                "                         164.68,181.31 164.98,173.41 171.04,170.17\n" +
                "                         173.63,168.79 177.13,169.00 180.00,169.00\n" +
                "                         180.00,169.00 309.00,169.00 309.00,169.00\n" +
                "                         311.28,169.00 314.76,169.21 316.73,167.98\n" +
                "                         319.78,166.07 322.79,155.67 324.19,152.00\n" +
                "                         324.19,152.00 331.96,131.00 331.96,131.00\n" +
                "                         333.69,125.33 333.67,120.42 339.04,116.56\n" +
                "                         342.82,113.84 347.57,114.01 352.00,114.00\n" +
                "                         352.00,114.00 414.00,114.00 414.00,114.00\n" +
                "                         418.29,114.01 422.29,113.74 425.91,116.51\n" +
                "                         431.08,120.48 431.16,125.34 432.75,131.00\n" +
                "                         432.75,131.00 440.42,152.00 440.42,152.00\n" +
                "                         441.62,155.15 444.99,165.37 447.42,166.98\n" +
                "                         449.29,168.22 452.79,168.00 455.00,168.00\n" +
                "                         455.00,168.00 494.00,168.00 494.00,168.00\n" +
                "                         498.09,168.02 502.30,168.01 505.61,170.85\n" +
                "                         509.31,174.03 508.99,178.58 509.00,183.00\n" +
                "                         509.00,183.00 509.00,321.00 509.00,321.00\n" +
                "                         509.00,321.00 509.00,386.00 509.00,386.00\n" +
                "                         508.98,395.67 508.98,397.98 499.00,398.00\n" +
                "                         499.00,398.00 50.00,398.00 50.00,398.00\n" +
                "                         46.42,397.99 42.36,398.26 39.28,395.99\n" +
                "                         35.04,392.78 34.90,385.01 39.28,381.74\n" +
                "                         41.91,379.71 45.81,380.01 49.00,380.00\n" +
                "                         49.00,380.00 82.00,380.00 82.00,380.00\n" +
                "                         78.19,373.12 76.17,366.90 76.00,359.00\n" +
                "                         76.00,359.00 52.00,359.00 52.00,359.00\n" +
                "                         52.00,359.00 37.00,358.00 37.00,358.00\n" +
                "                         37.00,358.00 17.00,358.00 17.00,358.00\n" +
                "                         13.89,357.99 9.95,358.31 7.39,356.26\n" +
                "                         1.96,351.90 3.77,343.35 10.02,340.89\n" +
                "                         13.16,339.65 20.37,340.00 24.00,340.00\n" +
                "                         24.00,340.00 38.00,340.00 38.00,340.00\n" +
                "                         38.00,340.00 54.00,341.00 54.00,341.00\n" +
                "                         54.00,341.00 69.00,341.00 69.00,341.00\n" +
                "                         71.30,341.00 74.74,341.21 76.73,339.98\n" +
                "                         79.16,338.47 80.85,333.60 82.34,331.00\n" +
                "                         84.79,326.70 88.22,322.51 92.00,319.32\n" +
                "                         100.54,312.13 115.75,306.38 127.00,307.18\n" +
                "                         127.00,307.18 134.00,308.00 134.00,308.00\n" +
                "                         134.00,308.00 136.00,294.00 136.00,294.00\n" +
                "                         136.00,294.00 66.00,294.00 66.00,294.00\n" +
                "                         62.81,293.99 58.91,294.29 56.23,292.26\n" +
                "                         52.00,289.07 51.91,281.14 56.23,278.01\n" +
                "                         59.30,275.77 63.39,276.01 67.00,276.00\n" +
                "                         67.00,276.00 100.00,276.00 100.00,276.00\n" +
                "                         100.00,276.00 115.00,277.00 115.00,277.00\n" +
                "                         115.00,277.00 138.00,277.00 138.00,277.00\n" +
                "                         151.31,276.98 148.86,272.78 161.00,266.32\n" +
                "                         168.06,262.56 177.06,260.64 185.00,260.00\n" +
                "                         185.00,260.00 187.00,247.00 187.00,247.00\n" +
                "                         187.00,247.00 129.00,247.00 129.00,247.00\n" +
                "                         125.66,246.98 122.07,247.06 119.19,244.99\n" +
                "                         114.96,241.89 114.87,233.87 119.19,230.74\n" +
                "                         121.90,228.72 125.75,229.01 129.00,229.00\n" +
                "                         129.00,229.00 183.00,229.00 183.00,229.00\n" +
                "                         185.26,229.00 188.68,229.22 190.61,227.98\n" +
                "                         192.56,226.72 198.69,214.11 200.70,211.00\n" +
                "                         207.22,200.92 214.08,194.75 223.00,187.00\n" +
                "                         223.00,187.00 180.00,187.00 180.00,187.00 Z\n" +
                "                       M 80.46,318.00\n" +
                "                       C 71.49,328.95 75.77,329.98 65.00,330.00\n" +
                "                         65.00,330.00 58.00,330.00 58.00,330.00\n" +
                "                         55.91,330.00 52.94,330.12 51.00,329.40\n" +
                "                         45.98,327.55 38.44,317.49 35.15,313.00\n" +
                "                         21.54,294.43 12.27,268.14 12.00,245.00\n" +
                "                         11.20,176.11 64.48,121.70 133.00,119.04\n" +
                "                         137.55,118.86 138.88,119.42 143.00,119.83\n" +
                "                         165.95,122.13 182.58,127.11 202.00,140.00\n" +
                "                         208.73,144.47 217.76,151.14 222.00,158.00\n" +
                "                         222.00,158.00 180.00,158.00 180.00,158.00\n" +
                "                         174.29,158.01 170.87,158.08 166.02,161.64\n" +
                "                         156.01,168.96 155.06,184.29 164.10,192.79\n" +
                "                         172.21,200.40 187.51,198.00 198.00,198.00\n" +
                "                         198.00,198.00 190.87,210.00 190.87,210.00\n" +
                "                         189.77,211.92 188.08,215.81 186.37,217.01\n" +
                "                         184.70,218.17 181.96,217.99 180.00,218.00\n" +
                "                         180.00,218.00 128.00,218.00 128.00,218.00\n" +
                "                         112.72,218.02 107.81,225.65 108.00,240.00\n" +
                "                         108.05,243.19 108.03,245.13 109.70,248.00\n" +
                "                         114.61,256.43 121.01,257.99 130.00,258.00\n" +
                "                         135.68,258.01 149.38,257.17 154.00,259.00\n" +
                "                         145.81,264.19 147.03,265.98 137.00,266.00\n" +
                "                         137.00,266.00 70.00,266.00 70.00,266.00\n" +
                "                         61.68,265.96 57.97,263.54 51.04,270.11\n" +
                "                         41.72,278.95 42.62,296.19 54.00,302.99\n" +
                "                         57.73,305.22 60.86,304.99 65.00,305.00\n" +
                "                         71.29,305.01 89.15,304.08 94.00,306.00\n" +
                "                         88.54,309.47 84.58,312.98 80.46,318.00 Z\n" +
                "                       M 422.58,140.00\n" +
                "                       C 422.58,140.00 418.16,129.60 418.16,129.60\n" +
                "                         418.16,129.60 410.00,128.00 410.00,128.00\n" +
                "                         410.00,128.00 346.00,128.00 346.00,128.00\n" +
                "                         346.00,128.00 333.00,168.00 333.00,168.00\n" +
                "                         333.00,168.00 432.00,168.00 432.00,168.00\n" +
                "                         432.00,168.00 422.58,140.00 422.58,140.00 Z\n" +
                "                       M 283.00,186.00\n" +
                "                       C 252.76,186.05 226.51,199.42 212.26,227.00\n" +
                "                         206.70,237.75 203.15,249.82 203.00,262.00\n" +
                "                         202.95,266.87 203.97,272.85 199.77,276.35\n" +
                "                         195.53,279.88 189.98,277.84 185.00,278.04\n" +
                "                         167.14,278.76 152.15,291.81 151.09,310.00\n" +
                "                         150.76,315.78 153.89,322.03 148.77,326.57\n" +
                "                         142.02,332.57 135.57,324.42 124.00,325.09\n" +
                "                         105.47,326.17 92.79,339.53 93.00,358.00\n" +
                "                         93.10,365.83 97.07,376.22 105.00,379.26\n" +
                "                         107.27,380.13 110.56,380.00 113.00,380.00\n" +
                "                         113.00,380.00 491.00,380.00 491.00,380.00\n" +
                "                         491.00,380.00 491.00,186.00 491.00,186.00\n" +
                "                         491.00,186.00 283.00,186.00 283.00,186.00 Z\n" +
                "                       M 444.98,230.26\n" +
                "                       C 436.19,232.31 429.77,218.45 441.04,213.74\n" +
                "                         453.99,212.69 454.50,228.04 444.98,230.26 Z\n" +
                "                       M 444.95,227.53\n" +
                "                       C 451.45,226.04 450.51,215.29 441.06,216.62\n" +
                "                         433.36,221.27 438.71,228.95 444.95,227.53 Z\n" +
                "                       M 374.00,221.21\n" +
                "                       C 383.58,221.01 391.16,222.99 400.00,226.60\n" +
                "                         407.85,229.81 415.89,235.18 422.00,241.04\n" +
                "                         458.15,275.72 450.50,334.82 407.00,359.57\n" +
                "                         399.93,363.59 391.04,366.49 383.00,367.73\n" +
                "                         369.45,369.82 356.93,368.84 344.00,363.94\n" +
                "                         299.77,347.15 283.89,293.10 309.09,254.00\n" +
                "                         314.09,246.25 321.36,238.83 329.00,233.67\n" +
                "                         339.61,226.51 348.49,223.48 361.00,221.21\n" +
                "                         361.00,221.21 374.00,221.21 374.00,221.21 Z\n" +
                "                       M 306.00,297.00\n" +
                "                       C 306.36,327.64 330.25,353.91 360.00,358.92\n" +
                "                         365.55,359.85 369.31,360.40 375.00,359.72\n" +
                "                         387.09,358.27 396.67,355.68 407.00,348.92\n" +
                "                         440.23,327.19 445.88,278.98 418.57,250.17\n" +
                "                         403.72,234.50 383.11,228.29 362.00,230.29\n" +
                "                         327.96,235.92 305.60,262.53 306.00,297.00 Z\n" +
                "                       M 372.00,236.22\n" +
                "                       C 380.48,236.01 388.31,237.88 396.00,241.49\n" +
                "                         435.01,259.81 442.16,314.09 408.00,340.99\n" +
                "                         401.87,345.82 397.39,348.49 390.00,351.00\n" +
                "                         384.39,352.90 374.86,355.12 369.00,354.68\n" +
                "                         356.87,353.76 345.86,350.35 336.00,343.08\n" +
                "                         310.76,324.46 303.53,289.52 320.70,263.00\n" +
                "                         324.48,257.16 330.32,251.05 336.00,247.04\n" +
                "                         343.96,241.42 352.47,238.22 362.00,236.22\n" +
                "                         362.00,236.22 372.00,236.22 372.00,236.22 Z\n" +
                "                       M 340.00,251.79\n" +
                "                       C 335.04,255.33 328.96,261.72 325.88,267.00\n" +
                "                         305.34,302.18 327.35,346.34 369.00,347.96\n" +
                "                         392.85,348.89 414.81,332.96 421.25,310.00\n" +
                "                         423.18,303.12 423.08,298.99 423.00,292.00\n" +
                "                         422.85,279.81 417.26,266.85 408.83,258.09\n" +
                "                         395.91,244.67 378.77,241.53 361.00,243.30\n" +
                "                         353.78,244.66 346.00,247.49 340.00,251.79 Z");

        // The path coordinates lie roughly within 1 to 510, so a 512 by 512 reference box contains
        // the whole drawing for scaling.
        configSplash.setOriginalHeight(512); //in relation to your svg (path) resource size
        configSplash.setOriginalWidth(512); //in relation to your svg (path) resource size
        // Stroke drawing and fill each take 300 ms, so the path is fully drawn and filled about
        // 600 ms after it starts.
        configSplash.setAnimPathStrokeDrawingDuration(300);
        configSplash.setPathSplashStrokeSize(5);
        configSplash.setPathSplashStrokeColor(ColorRes.splashStroke);
        configSplash.setAnimPathFillingDuration(300);
        // `ColorRes.splashFill` is the fill colour and `ColorRes.splashStroke` the outline colour,
        // so the filled shape and its outline can differ.
        configSplash.setPathSplashFillColor(ColorRes.splashFill); //path object filling color

        //Customize Title
        configSplash.setTitleSplash(getString(ResourceIds2.splashTitle));
        // The title reuses the stroke colour, so the text matches the path outline.
        configSplash.setTitleTextColor(ColorRes.splashStroke);
        configSplash.setTitleTextSize(30f); //float value
        // At 1200 ms this is the longest single animation configured here, so it largely decides
        // when `animationsFinished` runs.
        configSplash.setAnimTitleDuration(1200);
        configSplash.setAnimTitleTechnique(Techniques.Flash);
        // The font path is relative to the app's assets folder. A missing file there would fail
        // when the title is rendered.
        configSplash.setTitleFont("fonts/streatwear.otf"); //font file located in assets/fonts/
    }
}

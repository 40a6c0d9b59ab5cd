/*
 * The loop in start drives everything: each pass builds the activity named by the last intent,
 * then repeats idle, look and one user action until that activity starts another with a component
 * or finishes. The helpers share the shot counter, which numbers every image in the order taken.
 * They also share the static shadow state, which start fills before the first activity is built.
 */
package com.pa.weatherapps.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.pa.weatherapps.activity.PickLocationActivity;
import com.pa.weatherapps.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.concurrent.Executors;

import standin.StandInServer;

/**
 * Starts the app as a user would: the launcher activity from the manifest, then each activity it
 * starts. On each screen it prints the texts shown and writes target/screens/NN-Name.png; where
 * nothing starts by itself it taps Next, grants the permissions asked for, or takes the positive
 * button of a dialog. On the main screen it picks a place, as a user would with the location picker,
 * and looks at each page once the place's forecast has loaded from the stand-in server, which it starts
 * with a forecast file of ten days for that place. Run:
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowProviderInstaller.class, ShadowLocationServices.class, ShadowGeocoderPlaces.class})
public class AppLauncher {

    private final File screens = new File("target/screens");
    // Counts images across all screens; look increments it before formatting, so the first file is
    // 01-.
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // mkdirs gives false when the folder already exists; that is ignored, so a rerun
        // overwrites files of the same number.
        screens.mkdirs();
        StandInServer server = StandInServer.start(0, forecastFile());
        Application app = RuntimeEnvironment.getApplication();
        // The device: in Potsdam, with a geocoder that knows Potsdam and Berlin; WorkManager set up as
        // androidx.startup sets it up on a device.
        ShadowLocationServices.placeDeviceAt(52.40, 13.06);
        ShadowGeocoderPlaces.addPlace("Potsdam", "DE", 52.3906, 13.0645);
        ShadowGeocoderPlaces.addPlace("Berlin", "DE", 52.52, 13.405);
        // A cached thread pool runs the work on real background threads, which is why later waits
        // sleep in wall time as well as idling the looper.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build());
        // Null when the manifest names no launcher activity; the loop then never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most eight screens, so two activities that start each other cannot loop forever.
        for (int screen = 0; next != null && screen < 8; screen++) {
            // The intent is passed in so the activity sees its extras; setup takes it through
            // create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Cleared so the inner loop runs until this activity starts another.
            next = null;
            // Up to twelve rounds of idle, look and act per screen; each round writes at least one
            // image.
            for (int step = 0; step < 12 && next == null; step++) {
                idle();
                look(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                // getLatestDialog gives the last dialog created in the test, which may belong to
                // an earlier screen; isShowing leaves out dismissed ones.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    look(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                }
                next = startedActivity(activity);
                // A finishing activity with no new intent ends the walk: next stays null and the
                // outer loop stops.
                if (next != null || activity.isFinishing()) break;
                // A showing dialog with a positive button takes priority over Next: the button is
                // tapped, and any permission request it leads to is granted at once.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    idle();
                    grantRequestedPermissions(activity);
                } else if (!tapNext(activity)) {
                    break;
                }
            }
            // Menus are printed only for a screen that started no other activity.
            if (next == null) {
                printMenu(activity);
            }
            // Runs even when next is set, before the following screen is built.
            if (activity instanceof MainActivity) showPages((MainActivity) activity);
        }
        server.stop();
    }

    /** Berlin, ten days of hours from the hour before now: what the stand-in server builds its answers from. */
    private static File forecastFile() throws Exception {
        StringBuilder hours = new StringBuilder();
        // Starting an hour back puts the current hour inside the data whatever minute the test
        // runs; 240 hours is ten days.
        Instant start = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(1, ChronoUnit.HOURS);
        for (int i = 0; i < 240; i++) {
            // Values repeat by index: temperature is 4 plus (i mod 24)/3 in integer division, so i
            // 0 to 2 give 4 and 21 to 23 give 11; apparent is always three lower; cloud cover runs
            // 0.0 to 0.9 every ten hours. Instant.toString writes ISO-8601 in UTC.
            hours.append(i == 0 ? "" : ",").append("{\"time\":\"").append(start.plus(i, ChronoUnit.HOURS))
                    .append("\",\"temperature\":").append(4 + (i % 24) / 3).append(",\"temperatureApparent\":")
                    .append(1 + (i % 24) / 3).append(",\"humidity\":0.75,\"cloudCover\":")
                    .append((i % 10) / 10.0).append(",\"conditionCode\":\"PartlyCloudy\",\"precipitationIntensity\":0.0,"
                            + "\"precipitationChance\":0.2,\"pressure\":1012,\"uvIndex\":1,\"visibility\":18000,"
                            + "\"windDirection\":240,\"windSpeed\":14,\"windGust\":25}");
        }
        File file = File.createTempFile("forecast", ".json");
        Files.writeString(file.toPath(), "{\"locations\":[{\"name\":\"Berlin\",\"latitude\":52.52,"
                + "\"longitude\":13.405,\"hours\":[" + hours + "]}]}");
        return file;
    }

    /**
     * Looks at the device's place once its forecast has loaded, picks Berlin through the picker's result,
     * waits for its forecast, looks at each page (then flips through them once more) and at the picker.
     */
    private void showPages(MainActivity activity) throws Exception {
        // Up to 200 polls of 50 ms, about ten seconds of wall time, since the forecast comes from
        // background threads.
        for (int i = 0; i < 200 && activity.getForecastData() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        look("MainActivity-device", activity.getWindow().getDecorView());
        Intent pick = new Intent(activity, PickLocationActivity.class);
        // Robolectric only records this intent; receiveResult then delivers the answer to
        // onActivityResult as if the user had picked Berlin, without building
        // PickLocationActivity.
        activity.startActivityForResult(pick, MainActivity.PICK_LOCATION_REQUEST);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 52.52).putExtra("longitude", 13.405).putExtra("location_name", "Berlin"));
        // The device's forecast is already non-null, so the wait also checks for Berlin's latitude
        // 52.52 within 0.01, about a kilometre; Potsdam's 52.39 fails that.
        for (int i = 0; i < 200 && (activity.getForecastData() == null
                || Math.abs(activity.getForecastData().getLatitude() - 52.52) > 0.01); i++) {
            Thread.sleep(50);
            idle();
        }
        ViewPager2 pager = activity.findViewById(app.res.ResourceIds.view_pager);
        // The second round flips through the pages again without images; false in setCurrentItem
        // skips the animation.
        for (int round = 0; round < 2; round++) {
            for (int page = 0; page < pager.getAdapter().getItemCount(); page++) {
                pager.setCurrentItem(page, false);
                idle();
                if (round == 0) look("MainActivity-page" + page, activity.getWindow().getDecorView());
            }
        }
        // The look below reads the latest dialog, so it relies on this click having shown one.
        activity.findViewById(app.res.ResourceIds.toolbar).performClick();
        idle();
        look("MainActivity-picker", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void idle() {
        // Advances the simulated clock three seconds and runs every task due by then, so posted
        // delays up to three seconds fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Intent startedActivity(Activity activity) {
        Intent intent;
        // Drains the recorded intents in order; those without a component cannot be built by class
        // name, so they are printed and dropped.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent;
            System.out.println("  opens " + intent);
        }
        return null;
    }

    private static boolean tapNext(Activity activity) {
        // Looks the id up by name; a screen whose layout has no next_button gets 0 and counts as
        // having none.
        int id = activity.getResources().getIdentifier("next_button", "id", activity.getPackageName());
        View button = id == 0 ? null : activity.findViewById(id);
        // A hidden or gone button counts as absent, which ends the screen's loop.
        if (button == null || button.getVisibility() != View.VISIBLE) return false;
        button.performClick();
        return true;
    }

    private static void grantRequestedPermissions(Activity activity) {
        // Only the latest request is answered.
        var request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The user also lets the app use the location all the time in the system's settings (on
        // Android 10 and later that is asked there), as MyLocationWorker2 requires.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // One granted entry per requested permission, matching the arrays the callback receives.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Called by hand, since Robolectric shows no system permission dialog; the app reacts as
        // if the user allowed everything.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private static void printMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // RoboMenu stands in for the menu the system would pass; false from onCreateOptionsMenu
        // means no menu, and nothing is printed.
        if (!activity.onCreateOptionsMenu(menu)) return;
        StringBuilder items = new StringBuilder("  menu:");
        for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append(']');
        System.out.println(items);
    }

    private void look(String name, View root) throws Exception {
        // Example: the third image, taken on MainActivity, is 03-MainActivity.png; two digits keep
        // files sorted up to 99.
        String file = String.format("%02d-%s.png", ++shot, name);
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
        // Texts are printed even for views not laid out; createBitmap throws on a zero size, so no
        // image is written then.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, file))) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are printed in brackets to tell them from plain text, since Button extends
            // TextView.
            System.out.println("  " + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Runs the notification settings screen: a warnings switch, a weather-monitor switch and a link to
 * a details page. Turning a switch on goes through requestNotificationPermission, which either
 * sets the switch at once or launches the POST_NOTIFICATIONS request. The answer to that request
 * comes back in onPermissionResult. setSwitchState then applies the outcome to pendingPreference,
 * the switch last touched. An enabled switch enqueues the alerts worker, and a disabled one calls
 * rescheduleAlarms, which cancels the shared alarm once nothing else needs it. Icons are tinted
 * with the primary color on every resume.
 */
package com.pa.weatherapps.settings;

import widget.WidgetExistenceChecker;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT;

import app.log.DebugLog;

import app.res.ColorRes;
import app.res.DimensionResources;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import java.lang.reflect.Field;
import java.util.Map;

public class NotificationPrefFragment extends PreferenceFragmentCompat {
    /**
     * Registered in onCreatePreferences, and its callback is onPermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    private SwitchPreferenceCompat warningsSwitch, weatherMonitorSwitch;
    /**
     * The switch whose change started the current permission flow. onPermissionResult applies the
     * outcome to it, so it is set before any request is launched.
     */
    private Preference pendingPreference=null;
    private boolean rationaleShown=true;

    /**
     * Cancels the combined warning/monitor/alert alarm only when no feature still needs it: the
     * other switch's stored value, any placed home-screen widget, and a premium user with a
     * targeted place. A checkedType of 0 reads the weather-monitor switch (S4), and any other
     * value reads the warnings switch (P4); the switch being turned off is never read. Example:
     * warnings turned off, monitor stored false, no widgets and not premium makes all four flags
     * false, so the alarm is cancelled. This method never schedules anything.
     */
    private void rescheduleAlarms(int checkedType) {

        boolean showWarnings = false;
        boolean showWeatherMunitor = false;
        boolean widgets = false;
        boolean fotoScoreAlert = false;

        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(requireContext());

        if(checkedType ==0) {
            showWeatherMunitor = preferences.getBoolean(requireContext().getResources().getString(ResourceIds2.S4), false);
        }
        else{
            showWarnings = preferences.getBoolean(requireContext().getResources().getString(ResourceIds2.P4), false);
        }

        WidgetExistenceChecker widgetExistenceChecker = new WidgetExistenceChecker(requireContext());
        widgets = widgetExistenceChecker.hasAnyWidget();
        // m1 is the default when l4 is unset, and the next step treats a value equal to m1 as no
        // targeted place.
        String targetedPlacesNos =preferences.getString(getResources().getString(ResourceIds2.l4), getResources().getString(ResourceIds2.m1));

        fotoScoreAlert =(WeatherUtilities.isPremium(requireContext()) && !targetedPlacesNos.equals(getResources().getString(ResourceIds2.m1)));

        Log.e("NotiPrefFra1","showWeatherMonitor:"+showWeatherMunitor);
        Log.e("NotiPrefFra1","showWarnings:"+showWarnings);
        Log.e("NotiPrefFra1","fotoScoreAlert:"+fotoScoreAlert);
        Log.e("NotiPrefFra1","widgets:"+widgets);
        if(!showWeatherMunitor && !showWarnings && !widgets && !fotoScoreAlert){
            ServicesAlarmBroadcastReceiverT.cancelWarningMonitorHyperAlertAlarm(requireContext());
        }
    }


    /**
     * Ends in one of three ways: the switch is set on now (permission already granted, or below
     * API 33, where no runtime permission exists), the switch is forced off, or an asynchronous
     * request is launched whose answer arrives in onPermissionResult.
     */
    private void requestNotificationPermission(Preference preference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
            if (ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // ✅ Permission already granted
                setSwitchState(preference,true);
            } else if (shouldShowRequestPermissionRationale("")) {
                    setSwitchState(preference,false);
                rationaleShown = true;
            } else {
                // ✅ Request permission
                permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        }else {
            // No runtime permission needed below API 33
            setSwitchState(preference,true);
        }
    }
    /**
     * Only the POST_NOTIFICATIONS entry is used, and its grant state is copied to
     * pendingPreference. On a denial where the system no longer offers a rationale, as after a
     * permanent denial, a snackbar points to the app settings screen, because the system dialog
     * will not appear again.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            String permission = entry.getKey();
            if(!permission.equals(Manifest.permission.POST_NOTIFICATIONS))
                continue;
            Log.e("NotiPrefFra1","notificationPermissionLauncher:"+rationaleShown);
            setSwitchState(pendingPreference,entry.getValue());
            if(entry.getValue())
                continue;
            Log.e("NotiPrefFra1","notificationPermissionLauncher:"+entry.getValue());
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.e("NotiPrefFra1","notificationPermissionLauncher:"+"RR");
                showPermissionSnackbar();
                break;
            }
        }
    }

    /**
     * Returning true saves the new value at once, and when turning on, setSwitchState may change
     * it again once the permission outcome is known. Turning off passes 0, so rescheduleAlarms
     * reads the weather-monitor switch.
     */
    private boolean onWarningsPreferenceChange(Preference preference, Object newValue) {
        pendingPreference=preference;
        if ((Boolean) newValue) {
            requestNotificationPermission(warningsSwitch);
        }else {
            rescheduleAlarms(0);
        }

        return true;
    }

    /**
     * Mirrors onWarningsPreferenceChange: passing 1 makes rescheduleAlarms read the warnings
     * switch.
     */
    private boolean onWeatherMonitorPreferenceChange(Preference preference, Object newValue) {
        pendingPreference=preference;
        if ((Boolean) newValue) {
            requestNotificationPermission(weatherMonitorSwitch);
        }else {
            rescheduleAlarms(1);
        }

        return true;
    }

    /**
     * Swaps the details screen into the activity's Hb container and adds it to the back stack, so
     * Back returns to this screen. Returning true marks the click as handled.
     */
    private boolean openDetailsFragment(Preference preference) {
        pendingPreference=preference;
         NotificationDetailsFragment notificationDetailsFragment = new NotificationDetailsFragment();

        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.Hb, notificationDetailsFragment)
                .addToBackStack(NotificationDetailsFragment.class.getName())
                .commit();

        return true;
    }


    /**
     * Opens the system app-details page for this package, where the user can grant the
     * notification permission by hand.
     */
    private void openAppSettings(View view) {
        Log.e("NotiPrefFra1","notificationPermissionLauncher:"+"RR123");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * LENGTH_INDEFINITE keeps the message on screen until it is dismissed or replaced, because the
     * settings action is the only remaining way to grant the permission.
     */
    private void showPermissionSnackbar() {
        Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        "Notification permission is required", Snackbar.LENGTH_INDEFINITE)
                .setAction("SETTINGS", view -> openAppSettings(view))
                .setActionTextColor(ContextCompat.getColor(requireContext(), ColorRes.p)) // color of the action text
                .show();
    }

    /**
     * Only direct children of the screen are visited, so preferences nested inside a category keep
     * their own icons.
     */
    private void tintPreferenceIcons(PreferenceScreen screen) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            Drawable icon = preference.getIcon();
            if (icon == null) {
                // Icon not loaded yet: read its resource id from the private field
                try {
                    // Any failure in this lookup is caught and printed, and that preference is
                    // left untinted.
                    Field iconResIdField = Preference.class.getDeclaredField("mIconResId");
                    iconResIdField.setAccessible(true);
                    int iconResId = (int) iconResIdField.get(preference);
                    icon = ContextCompat.getDrawable(requireContext(), iconResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (icon != null) {
                // mutate() gives this icon its own state so the tint does not reach other users of
                // the same resource, and SRC_ATOP keeps the icon's shape while replacing its
                // color.
                Drawable wrappedIcon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(wrappedIcon, ColorPrefs.getPrimaryColor(requireContext()));
                DrawableCompat.setTintMode(wrappedIcon, PorterDuff.Mode.SRC_ATOP);
                preference.setIcon(wrappedIcon);
            }
        }
    }
    /**
     * The single place that applies a permission outcome: it checks the matching switch, then
     * either enqueues the alerts worker (enabled) or lets rescheduleAlarms decide on cancelling
     * (disabled). A null preference is ignored, and a key matching neither switch changes nothing.
     */
    private void setSwitchState(Preference preference,boolean checked) {
        if(preference==null)
            return;
        DebugLog.log("SettingsActivity::", "updateEnableButtons","preference:"+preference.getKey()+":"+checked);
        if(getResources().getString(ResourceIds2.P4).equals(preference.getKey()) ){
            warningsSwitch.setChecked(checked);
            if(checked)
                ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(requireContext().getApplicationContext(),0,0,200,200);
            else
                rescheduleAlarms(0);
        }else if(getResources().getString(ResourceIds2.S4).equals(preference.getKey())){
            weatherMonitorSwitch.setChecked(checked);
            if(checked)
                ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(requireContext().getApplicationContext(),0,0,200,200);
            else
                rescheduleAlarms(1);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Registration must happen during creation, because the activity-result API throws if a
        // launcher is registered after the fragment has started.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult
        );

        addPreferencesFromResource(DimensionResources.e);
        // Either switch may be absent from the XML, so a listener is attached only when the switch
        // is found.
        warningsSwitch = findPreference(getString(ResourceIds2.P4));
        if (warningsSwitch != null)
            warningsSwitch.setOnPreferenceChangeListener(this::onWarningsPreferenceChange);

        weatherMonitorSwitch = findPreference(getString(ResourceIds2.S4));
        if (weatherMonitorSwitch != null)
            weatherMonitorSwitch.setOnPreferenceChangeListener(this::onWeatherMonitorPreferenceChange);

        Preference targetedDetails = findPreference(getString(ResourceIds2.D4));
        if (targetedDetails != null)
            targetedDetails.setOnPreferenceClickListener(this::openDetailsFragment);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Tinting runs on every resume so that a primary color changed elsewhere is picked up when
        // returning to this screen.
        PreferenceScreen screen = getPreferenceScreen();
        tintPreferenceIcons(screen);
    }
}

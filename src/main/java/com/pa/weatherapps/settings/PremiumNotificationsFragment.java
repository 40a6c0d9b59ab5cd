/*
 * Settings screen for premium alert notifications: it loads a preference XML, wires each switch or
 * list to a handler, and turns each user change into scheduling or cancelling work through
 * ServicesAlarmBroadcastReceiverT. Turning a feature on goes through enableWithPermission, which
 * on API 33+ may launch the POST_NOTIFICATIONS request. The answer arrives in onPermissionResult,
 * which reads the shared pendingPreference field to know which control to finish in
 * updateEnableButtons. The more-alerts entry starts an InAppBillingHelper connection, and the
 * products it loads fill the purchases list shown in a purchase chooser. onResume gates the
 * controls on premium status and sets resumed, so list changes only trigger alarms after the first
 * resume.
 */
package com.pa.weatherapps.settings;

import widget.WidgetExistenceChecker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.AccentColorResolver;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import app.log.DebugLog;
import app.res.ColorRes;
import app.res.DimensionResources;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.billing.InAppBillingHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * Keeps three switch references and the pending preference across the asynchronous permission
 * request; the fields are filled in onCreatePreferences, before any listener can fire.
 */
public class PremiumNotificationsFragment extends PreferenceFragmentCompat {
    private static final String TAG_ST = "PremNotiPreferenceFra1";
    /**
     * Selector for updateAlarmState: this id cancels only the hyper alert alarm, while any other
     * id runs the combined check before cancelling the warning monitor alarm.
     */
    private static final int CANCEL_HYPER_MONITOR_ID = 0;
    /**
     * With this id updateAlarmState also reads the fotoscore setting, so a premium user's active
     * fotoscore choice keeps the warning monitor alarm running.
     */
    private static final int CANCEL_FOTOSCORE_ALERTS_ID = 1;
    /**
     * Hours used by setHyperLocalAlarm when parsing fails; a non-numeric stored value leaves the
     * interval at 3 h, which is 60*60*1000*3 = 10,800,000 ms.
     */
    private static final int DEFAULT_ALLOW_WARNING_HOURS_LIMIT = 3;
    private SwitchPreferenceCompat warningsSwitch;
    private SwitchPreferenceCompat sessionSwitch;
    /**
     * False until the first onResume finishes; onPreferenceChanged checks it so the summary-only
     * call made by bindPreference does not reschedule alarms or request permission. It is never
     * set back to false on pause.
     */
    private boolean resumed;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private SwitchPreferenceCompat mainSwitch;
    /**
     * The preference whose enable request is in flight; each handler sets it so the permission
     * callback can finish the right control. It stays set after the callback returns.
     */
    private Preference pendingPreference = null;
    private InAppBillingHelper billingManager;
    /**
     * Products loaded by the billing helper; chooser entries are built in the same order, so
     * onPurchaseSelected can pick a product by position.
     */
    private List<ProductDetails> purchases = new ArrayList<>();
    private boolean permissionRequested = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process death.
     */
    public PremiumNotificationsFragment() {

    }

    /**
     * Shows one entry per product; tapping entry i purchases purchases.get(i), so the labels must
     * follow the order of the purchases list.
     */
    private void showPurchaseOptions(CharSequence[] sequence, View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
        alertDialog.setTitle(getString(ResourceIds2.purchase_options_title));

        alertDialog.setItems(sequence, (dialogInterface, i) -> onPurchaseSelected(dialogInterface, i));
        alertDialog.show();


    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shown in place of the chooser when the billing helper returned no products; its only button
     * closes it.
     */
    private void showNoPurchasesDialog(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> cancelDialog(dialog, which));
        alertDialog.setMessage(getString(ResourceIds2.no_purchases_available));
        alertDialog.show();
    }

    /**
     * Handles the multi-permission result map, acting only on the POST_NOTIFICATIONS entry. The
     * pending preference is enabled or turned back off to match the grant. A denial with no
     * rationale to show means the system dialog will not appear again, so a snackbar sends the
     * user to app settings instead.
     */
    private void onPermissionResult(Map<String, Boolean> map) {
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String permission = entry.getKey();
            if (entry.getKey().equals(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.e(TAG_ST, "notificationPermissionLauncher:" + permissionRequested);
                updateEnableButtons(pendingPreference, entry.getValue());
                if (!entry.getValue() && !shouldShowRequestPermissionRationale(permission)) {
                    Log.e(TAG_ST, "notificationPermissionLauncher:RR");
                    showPermissionSnackbar();
                    break;
                }
            }
        }
    }

    /**
     * Change listener for the hyper-local switch. The warning-hours list is enabled to mirror the
     * new value; switching on goes through the permission check, switching off cancels the hyper
     * alert alarm. Returning true lets the framework store the value, though updateEnableButtons
     * may set the switch back to false if permission is refused.
     */
    private boolean onMainSwitchChanged(Preference preference, Object newValue) {
        pendingPreference = preference;
        Preference nextDayAlertsPreference = findPreference(getString(ResourceIds2.key_warning_hours));
        if (nextDayAlertsPreference != null) {
            nextDayAlertsPreference.setEnabled((Boolean) newValue);
        }
        if ((boolean) newValue) {
            enableWithPermission(mainSwitch);
        } else {
            updateAlarmState(CANCEL_HYPER_MONITOR_ID);
        }
        return true;
    }

    /**
     * Session switch: switching off cancels the session monitor alarm at once, while switching on
     * is finished in updateEnableButtons, which enqueues the session forecast worker once
     * permission is settled.
     */
    private boolean onSessionSwitchChanged(Preference preference, Object newValue) {
        pendingPreference = preference;
        boolean enabled = (boolean) newValue;
        if (enabled) {
            enableWithPermission(sessionSwitch);
        } else {

            ServicesAlarmBroadcastReceiverT.cancelSessionsMonitorServiceAlarm(requireContext());
        }

        return true;
    }

    /**
     * Click handler for the more-alerts entry; it runs the permission check, and a granted result
     * opens billing. Returning false reports the click as not consumed.
     */
    private boolean onWarningsClicked(Preference preference, Preference clickedPreference) {
        pendingPreference = preference;
        enableWithPermission(preference);
        return false;
    }

    /**
     * Next-day forecast switch: enabling leads to the time picker through updateEnableButtons,
     * disabling cancels the next-day alarm with the application context.
     */
    private boolean onWarningsSwitchChanged(Preference preference, Object newValue) {
        pendingPreference = preference;
        boolean enabled = (boolean) newValue;
        if (enabled) {
            enableWithPermission(warningsSwitch);
        } else {
            ServicesAlarmBroadcastReceiverT.cancelNextDayForecastAlarm(requireActivity().getApplicationContext());
        }
        return true;
    }

    /**
     * Copies every picker change into the shared Calendar, so the OK handler saves the last time
     * shown.
     */
    private static void setTimeFromPicker(Calendar alarmTime, TimePicker picker, int hourOfDay, int minute) {
        alarmTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmTime.set(Calendar.MINUTE, minute);
    }

    private void onTimeCancelled(DialogInterface dialog, int which) {
        // Keep the stored time and reschedule the alarm with it
        resetAlarm();
    }

    /**
     * OK handler: stores hour and minute under their keys, then reschedules. apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    private void saveTimeAndReschedule(Calendar alarmTime, DialogInterface dialog, int which) {
        // Get the time returned from the time picker
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(getString(ResourceIds2.key_alarm_hour), alarmTime.get(Calendar.HOUR_OF_DAY));
        edit.putInt(getString(ResourceIds2.key_alarm_minute), alarmTime.get(Calendar.MINUTE));
        edit.apply();

        // When a new time is set reschedule the alarm with the new time
        resetAlarm();
    }

    /**
     * Snackbar action: opens this app's system details page, where a notification permission that
     * can no longer be requested in the app can be granted by hand.
     */
    private void openAppSettings(View view) {
        // Navigate to the app details page
        Log.e(TAG_ST, "notificationPermissionLauncher:RR123");
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Schedules the hyper alert alarm with an interval in milliseconds. An empty argument means
     * the stored warning-hours string is read, or its resource default; any parse failure is
     * logged and keeps the 3-hour default. Example: "6" gives 60*60*1000*6 = 21,600,000 ms, and
     * the 1000L literal keeps the product in long arithmetic.
     */
    private void setHyperLocalAlarm(String giveLimitS) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        int hoursLimit = DEFAULT_ALLOW_WARNING_HOURS_LIMIT;
        try {
            if (!giveLimitS.isEmpty()) {
                hoursLimit = Integer.parseInt(giveLimitS);
            } else {
                hoursLimit = Integer.parseInt(prefs.getString(requireContext().getResources().getString(ResourceIds2.key_warning_hours), requireContext().getResources().getString(ResourceIds2.default_warning_hours)));

            }
        } catch (Exception e) {
            DebugLog.log(TAG_ST, "setHyperLocalAlarm", "hoursLimit:" + e);
        }

        DebugLog.log(TAG_ST, "setHyperLocalAlarm", "hoursLimit:" + hoursLimit);
        ServicesAlarmBroadcastReceiverT.setHyperAlertAlarm(requireContext().getApplicationContext(), 60 * 60 * 1000L * hoursLimit, false);
    }

    /**
     * Indefinite snackbar anchored to the activity's content view; it stays until dismissed or
     * until its settings action is tapped.
     */
    private void showPermissionSnackbar() {
        Snackbar.make(requireActivity().findViewById(android.R.id.content),
                        "Notification permission is required",
                        Snackbar.LENGTH_INDEFINITE
                )
                .setAction("SETTINGS", this::openAppSettings)
                .setActionTextColor(ContextCompat.getColor(requireContext(), ColorRes.snackbar_action))
                .show();
    }

    /**
     * Tints each preference icon with the user's primary color. Only direct children of the screen
     * are visited, so icons inside nested categories keep their own color.
     */
    private void updateTintedIcons(PreferenceScreen screen) {
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            if (pref != null) {
                Drawable icon = pref.getIcon();

                // If icon is null, try to get resource ID from private field
                if (icon == null) {
                    // When getIcon() has nothing yet, the icon resource id is read from
                    // Preference's private mIconResId field; any reflection or lookup failure is
                    // printed and that preference is skipped.
                    try {
                        Field iconResField = Preference.class.getDeclaredField("mIconResId");
                        iconResField.setAccessible(true);
                        int resId = (int) iconResField.get(pref);
                        icon = ContextCompat.getDrawable(requireContext(), resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (icon != null) {
                    // mutate() gives this drawable its own state so the tint does not recolor
                    // other users of the same resource; SRC_ATOP paints the color only over the
                    // icon's opaque pixels.
                    icon.mutate();
                    Drawable wrapped = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(wrapped, ColorPrefs.getPrimaryColor(requireContext()));
                    DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_ATOP);
                    pref.setIcon(wrapped);
                }
            }
        }
    }

    /**
     * Finishes or rolls back an enable request, chosen by the preference key. For the three
     * switches it first sets the checked state, so a refused permission flips the switch back off,
     * then starts or cancels that feature's alarm or worker. The fotoscore list has no switch to
     * update, and the more-alerts entry only opens billing on success. A null preference or an
     * unmatched key does nothing.
     */
    private void updateEnableButtons(Preference preference, boolean enable) {
        if (preference == null) return;
        DebugLog.log(TAG_ST, "updateEnableButtons", "preference.getKey():" + (preference.getKey() + ":" + enable));

        if (getResources().getString(ResourceIds2.key_hyper_local_alerts).equals(preference.getKey())) {
            mainSwitch.setChecked(enable);

            if (enable) {
                // An empty string tells setHyperLocalAlarm to read the stored warning hours.
                setHyperLocalAlarm("");
            } else {
                updateAlarmState(CANCEL_HYPER_MONITOR_ID);
            }
        } else if (getResources().getString(ResourceIds2.key_session_notification).equals(preference.getKey())) {
            sessionSwitch.setChecked(enable);
            if (enable) {
                DebugLog.log(TAG_ST, "session_notification", ":");
                ServicesAlarmBroadcastReceiverT.enqueueSessionForecastWorker(requireContext().getApplicationContext());
            } else {

                ServicesAlarmBroadcastReceiverT.cancelSessionsMonitorServiceAlarm(requireContext());
            }

        } else if (getResources().getString(ResourceIds2.key_next_day_forecast).equals(preference.getKey())) {
            warningsSwitch.setChecked(enable);
            if (enable) {
                // The next-day alarm is scheduled only once the user presses OK or Cancel in the
                // time picker.
                showTimePicker();
            } else {
                ServicesAlarmBroadcastReceiverT.cancelNextDayForecastAlarm(requireActivity().getApplicationContext());
            }

        } else if (getResources().getString(ResourceIds2.key_fotoscore_alert).equals(preference.getKey())) {
            if (enable) {
                ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(requireContext(), 0, 0, 200, 200);
            } else {

                updateAlarmState(CANCEL_FOTOSCORE_ALERTS_ID);
            }
        } else if (getResources().getString(ResourceIds2.key_more_alerts).equals(preference.getKey())) {
            if (enable) {
                startBilling();
            }
        }
    }

    /**
     * Static setter used from the billing callback's anonymous class; it stores the given list
     * itself as the product list.
     */
    static void setPurchases(PremiumNotificationsFragment premiumNotificationsFragment, List<ProductDetails> purchases) {
        premiumNotificationsFragment.purchases = purchases;
    }

    /**
     * Attaches the shared change listener and fires it once with the stored string, so the list
     * summary shows its current label when the screen is built. Because resumed is still false
     * here, that call only sets the summary.
     */
    private void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Id 0 cancels only the hyper alert alarm. Otherwise the warning monitor alarm is cancelled
     * only when nothing else needs it: weather monitor off, warnings off, no widget found by
     * WidgetExistenceChecker and, for the fotoscore id, fotoscore not active for a premium user.
     * Example: with warnings on, turning fotoscore off leaves that alarm running.
     */
    private void updateAlarmState(int cancelMonitorId) {
        if (cancelMonitorId == CANCEL_HYPER_MONITOR_ID) {
            ServicesAlarmBroadcastReceiverT.cancelHyperAlertAlarm(requireContext());
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            boolean showWeatherMonitor = prefs.getBoolean(requireContext().getResources().getString(ResourceIds2.key_show_weather_monitor), false);
            boolean showWarnings = prefs.getBoolean(requireContext().getResources().getString(ResourceIds2.key_show_warnings), false);

            // Stays false for any id other than the fotoscore one, so that path does not consider
            // the fotoscore setting.
            boolean fotoScoreAlert = false;
            if (cancelMonitorId == CANCEL_FOTOSCORE_ALERTS_ID) {
                String alwaysShow = prefs.getString(getResources().getString(ResourceIds2.key_fotoscore_alert), getResources().getString(ResourceIds2.fotoscore_alert_off));
                boolean isPremium = WeatherUtilities.isPremium(requireContext());
                if (isPremium && !alwaysShow.equals(getResources().getString(ResourceIds2.fotoscore_alert_off))) {
                    fotoScoreAlert = true;
                }
            }

            boolean widgets = new WidgetExistenceChecker(requireContext()).hasAnyWidget();
            Log.e(TAG_ST, "showWeatherMonitor:" + showWeatherMonitor);
            Log.e(TAG_ST, "showWarnings:" + showWarnings);
            Log.e(TAG_ST, "fotoScoreAlert:" + fotoScoreAlert);
            Log.e(TAG_ST, "widgets:" + widgets);
            if (!showWeatherMonitor && !showWarnings && !widgets && !fotoScoreAlert) {
                ServicesAlarmBroadcastReceiverT.cancelWarningMonitorHyperAlertAlarm(requireContext());
            }
        }
    }

    /**
     * Gate for turning a feature on. Below API 33 notifications need no runtime permission, so the
     * preference is enabled at once; with the permission already granted it is enabled at once
     * too. Otherwise the preference is either turned back off or the request is launched, and its
     * answer arrives later in onPermissionResult.
     */
    private void enableWithPermission(Preference preference) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(requireActivity(), POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                updateEnableButtons(preference, true);

            } else {
                if (shouldShowRequestPermissionRationale("")) {
                    updateEnableButtons(preference, false);
                } else {
                    permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                }
            }
        } else {
            updateEnableButtons(preference, true);
        }
    }

    /**
     * Returns the formatted one-time price, or null when the product has no one-time offer; any
     * exception gives the localized price-unavailable text instead.
     */
    private String getPriceText(ProductDetails productDetails) {
        try {
            if (productDetails.getOneTimePurchaseOfferDetails() == null) return null;
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } catch (Exception e) {
            Log.e(TAG_ST, "getPrices :error" + e.getMessage());
            return getResources().getString(ResourceIds2.price_unavailable);
        }
    }

    /**
     * Creates and connects a new billing helper on each call, kept in the field so onDestroy and
     * onPurchaseSelected use the latest one. Once products load they are stored, and runOnUiThread
     * posts the menu work to the main thread, where dialogs must be shown.
     */
    private void startBilling() {
        billingManager = new InAppBillingHelper(requireActivity(), new InAppBillingHelper.InAppListener() {
            @Override
            public void onProductsLoaded(List<ProductDetails> productDetails) {
                setPurchases(PremiumNotificationsFragment.this, productDetails);
                requireActivity().runOnUiThread(this::showPurchaseMenuOnUi);
            }

            private void showPurchaseMenuOnUi() {
                showPurchaseMenu();
            }

            @Override
            public void onError(int errorCode) {

            }
        });
        billingManager.connect();
    }

    /**
     * Shared listener for the warning-hours and fotoscore lists. It always sets the summary to the
     * chosen entry's label, or clears it when the value is not in the list. After the first resume
     * it also acts: a new warning-hours value reschedules the hyper alarm with that many hours,
     * and a fotoscore value other than off goes through the permission check. Returning true lets
     * the value be stored.
     */
    private boolean onPreferenceChanged(Preference preference, Object newValue) {

        String stringValue = newValue.toString();

        if (preference instanceof ListPreference listPreference) {
            // For list preferences, look up the correct display value in the preference's 'entries' list.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to that label
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        }

        if (resumed && preference.getKey().equals(requireActivity().getResources().getString(ResourceIds2.key_warning_hours))) {
            pendingPreference = preference;
            Log.d(TAG_ST, "WARNING_HOURS:" + (stringValue));
            setHyperLocalAlarm(stringValue);
        }

        if (resumed && preference.getKey().equals(requireActivity().getResources().getString(ResourceIds2.key_fotoscore_alert))) {
            pendingPreference = preference;
            Log.d(TAG_ST, "FOTOSCOREVALUE:" + (stringValue));
            // Choosing the off value runs the combined cancel check in updateAlarmState rather
            // than cancelling outright.
            if (stringValue.equals(requireContext().getResources().getString(ResourceIds2.fotoscore_alert_off))) {
                Log.d(TAG_ST, "FOTOSCOREVALUE:" + "cancelFotoScoreAlertsServiceAlarm");
                updateAlarmState(CANCEL_FOTOSCORE_ALERTS_ID);
            } else {
                enableWithPermission(preference);
            }
        }

        return true;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        // Do nothing but close the dialog
        dialog.cancel();
    }

    /**
     * Position i matches the purchases list because the chooser labels were built by walking that
     * list in order.
     */
    private void onPurchaseSelected(DialogInterface dialogInterface, int i) {
        billingManager.launchPurchase(purchases.get(i));
    }

    /**
     * Runs after products load and prepares what the alerts dialog's button will open: the empty
     * notice when there are no products, otherwise a chooser. Each known product id maps to a
     * count label, e.g. fivemorealerts becomes "5 " plus the alerts text, a space and the
     * formatted price.
     */
    public void showPurchaseMenu() {


        View.OnClickListener onClickListener;
        if (purchases == null || purchases.isEmpty()) {
            onClickListener = (v) -> showNoPurchasesDialog(v);

        } else {
            // Build one menu entry per available product
            CharSequence[] sequence = new CharSequence[purchases.size()];
            Log.e(TAG_ST, "mPurchasesAvailable:" + purchases.size());
            for (int i = 0; i < purchases.size(); i++) {
                String sku = purchases.get(i).getProductId();
                switch (sku) {
                    case "threemorealerts":
                        sequence[i] = "3 " + getResources().getString(ResourceIds2.alerts) + " " + getPriceText(purchases.get(i));
                        break;
                    case "morelocationalerts":
                        sequence[i] = "1 " + getResources().getString(ResourceIds2.alerts) + " " + getPriceText(purchases.get(i));
                        break;
                    case "fivemorealerts":
                        sequence[i] = "5 " + getResources().getString(ResourceIds2.alerts) + " " + getPriceText(purchases.get(i));
                        break;
                }

            }
            onClickListener = (v) -> showPurchaseOptions(sequence, v);

        }
        AccentColorResolver accentColorResolver = new AccentColorResolver(requireContext());
        int accentColor = accentColorResolver.getNotificationCount();
        WeatherAlertsDialog dialog = new WeatherAlertsDialog(requireContext());
        dialog.showDialog(accentColor, onClickListener);
    }

    /**
     * Schedule the alarm to be run from looking at the values stored in
     * preferences
     */
    void resetAlarm() {
        ServicesAlarmBroadcastReceiverT.setNextDayForecastAlarm(requireActivity(), 0, false);
    }

    /**
     * Shows a time picker to pick the time at which the alarm should run
     */
    void showTimePicker() {

        // The dialog layout holds both a calendar and a time picker; only the picker is shown
        // here.
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View root = inflater.inflate(LayoutRes.dialog_calendar_time_picker, null, false);
        MaterialCalendarView calendarView = root.findViewById(ResourceIds.calendar_view);
        TimePicker picker = root.findViewById(ResourceIds.time_picker);
        calendarView.setVisibility(View.GONE);
        picker.setVisibility(View.VISIBLE);
        final Calendar alarmTime = Calendar.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // Starts from the stored time, falling back to 21:00 when none is saved; the date fields
        // keep today's values and are never stored.
        alarmTime.set(Calendar.HOUR_OF_DAY, (int) prefs.getInt(getString(ResourceIds2.key_alarm_hour), 21));
        alarmTime.set(Calendar.MINUTE, (int) prefs.getInt(getString(ResourceIds2.key_alarm_minute), 0));
        picker.setHour(alarmTime.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(alarmTime.get(Calendar.MINUTE));
        picker.setOnTimeChangedListener((view, hourOfDay, minute) ->
                setTimeFromPicker(alarmTime, view, hourOfDay, minute));

        // Not cancelable, so the dialog closes only through OK or Cancel, and both buttons
        // reschedule the alarm.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setCancelable(false)
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) ->
                        onTimeCancelled(dialog, which))
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) ->
                        saveTimeAndReschedule(alarmTime, dialog, which));
        builder.setView(root);
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Inflates the screen, resets resumed and registers the permission launcher; the Activity
     * Result API requires registration before the fragment is started, which is why it happens
     * here. Each switch gets its change listener. The warning-hours and fotoscore lists must
     * exist, since requireNonNull throws otherwise, and both are bound with an initial summary.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Log.d(TAG_ST, "PremiumNotificationsPreferenceFragment:onCreatePreferences");
        addPreferencesFromResource(DimensionResources.premium_notification_preferences);
        resumed = false;
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult
        );


        mainSwitch = findPreference(getString(ResourceIds2.key_hyper_local_alerts));
        if (mainSwitch != null) {
            mainSwitch.setOnPreferenceChangeListener(this::onMainSwitchChanged);
        }
        sessionSwitch = findPreference(getString(ResourceIds2.key_session_notification));
        if (sessionSwitch != null) {
            sessionSwitch.setOnPreferenceChangeListener(this::onSessionSwitchChanged);
        }

        Preference warningsPref = findPreference(getString(ResourceIds2.key_more_alerts));
        if (warningsPref != null) {
            warningsPref.setOnPreferenceClickListener(clickedPreference ->
                    onWarningsClicked(warningsPref, clickedPreference));
        }
        warningsSwitch = findPreference(getString(ResourceIds2.key_next_day_forecast));
        if (warningsSwitch != null) {
            warningsSwitch.setOnPreferenceChangeListener(this::onWarningsSwitchChanged);
        }

        Preference nextDayAlertsPreference = findPreference(getString(ResourceIds2.key_warning_hours));
        Objects.requireNonNull(nextDayAlertsPreference);
        bindPreference(nextDayAlertsPreference);

        Preference fotoScorePreference = findPreference(getString(ResourceIds2.key_fotoscore_alert));
        Objects.requireNonNull(fotoScorePreference);
        bindPreference(fotoScorePreference);
    }


    /**
     * One listener instance shared by both bound lists; field initializers run during
     * construction, so it exists before onCreatePreferences uses it.
     */
    private final Preference.OnPreferenceChangeListener changeListener = (preference, newValue) -> onPreferenceChanged(preference, newValue);

    /**
     * Ends the billing connection only if billing was started while this fragment was alive.
     */
    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume, so a premium status gained elsewhere takes effect on return:
     * non-premium users get a prompt and each premium control is disabled. Icons are re-tinted,
     * and resumed is set last, so listener calls before this point only update summaries.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG_ST, "PremiumNotificationsPreferenceFragment:onResume");

        boolean isPremium;
        if (WeatherUtilities.isPremium(requireActivity())) {
            isPremium = true;
        } else {
            isPremium = false;
            WeatherUtilities.showPremiumPrompt(requireActivity(), getString(ResourceIds2.premium_feature_message));
        }

        SwitchPreferenceCompat switchPref = findPreference(getString(ResourceIds2.key_hyper_local_alerts));
        if (switchPref != null) {
            switchPref.setEnabled(isPremium);
        }

        Preference sessionSwitchPref = findPreference(getString(ResourceIds2.key_session_notification));
        if (sessionSwitchPref != null) {
            sessionSwitchPref.setEnabled(isPremium);
        }

        Preference warningsPref = findPreference(getString(ResourceIds2.key_more_alerts));
        if (warningsPref != null) {
            warningsPref.setEnabled(isPremium);
        }
        Preference warningsPref2 = findPreference(getString(ResourceIds2.key_next_day_forecast));
        if (warningsPref2 != null) {
            warningsPref2.setEnabled(isPremium);
        }

        Preference nextDayAlertsPreference = findPreference(getString(ResourceIds2.key_warning_hours));
        // The warning-hours list follows the hyper switch's checked state rather than premium
        // status, matching what onMainSwitchChanged does on a change.
        if (switchPref != null && nextDayAlertsPreference != null) {
            nextDayAlertsPreference.setEnabled(switchPref.isChecked());

        }
        Preference fotoScorePreference = findPreference(getString(ResourceIds2.key_fotoscore_alert));
        if (fotoScorePreference != null) {
            fotoScorePreference.setEnabled(isPremium);
        }

        updateTintedIcons(getPreferenceScreen());
        resumed = true;
    }


}

/*
 * Either redirects from a tapped notification or lists stored notifications. With intent extras,
 * it cancels the status-bar notification, opens location or app-details settings depending on the
 * extra "type", and finishes. Without extras, it reads every row from WeatherDatabase into three
 * parallel lists and shows them through NotificationAdapter, where tapping a row expands or
 * collapses its text. The floating button asks for confirmation, then clears the table and reloads
 * the list.
 */
package com.pa.weatherapps.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Calendar;

import app.activity.ThemedActivity;
import app.database.WeatherDatabase;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

public class NotificationsActivity extends ThemedActivity {

    /**
     * Assigned only on the no-extras path; loadNotifications needs it set.
     */
    private ListView notificationList;

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification with id 1 from the status bar before redirecting.
        notificationManager.cancel(1);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Deletes every stored notification, closes the database, then reloads so the list shows empty
     * before the dialog goes away.
     */
    private void clearNotifications(DialogInterface dialog, int which) {
        WeatherDatabase weatherDatabase = new WeatherDatabase(this);
        weatherDatabase.clearNotifications();
        weatherDatabase.close();
        loadNotifications();
        dialog.dismiss();
    }

    private void confirmClear(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
            .setTitle(getString(StringRes.clear_notifications_title))
            .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dismissDialog(dialog, which))
            .setPositiveButton(getString(android.R.string.yes), (dialog, which) -> clearNotifications(dialog, which));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Runs right after show(), before the user answers, so the list reloads with the rows as
        // they were before any clear. Confirming "yes" reloads the list again after clearing.
        loadNotifications();
    }

    /**
     * Each cursor row adds one entry to each list, so index i in titles, texts and timestamps
     * always describes the same notification.
     */
    private void loadNotifications() {
        WeatherDatabase weatherDatabase = new WeatherDatabase(this);
        Cursor cursor = weatherDatabase.getNotificationsCursor();
        ArrayList titles = new ArrayList();
        ArrayList texts = new ArrayList();
        ArrayList timestamps = new ArrayList();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex("title")));
            texts.add(cursor.getString(cursor.getColumnIndex("text_content")));
            timestamps.add(cursor.getLong(cursor.getColumnIndex("timestamp")));
        }
        NotificationsActivity.NotificationAdapter notificationAdapter = new NotificationsActivity.NotificationAdapter(
            titles, texts, timestamps);
        // A fresh adapter on each load also resets the expanded state, so only the first row is
        // open again.
        notificationList.setAdapter(notificationAdapter);
        weatherDatabase.close();
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_notifications);
        Bundle extras = getIntent().getExtras();
        FloatingActionButton fab = (FloatingActionButton) findViewById(ResourceIds.fab_clear_notifications);
        // Extras mean the screen was opened from a notification; this path redirects and never
        // shows the list.
        if (extras != null) {
            cancelNotification();
            Intent intent;
            // getInt returns 0 when "type" is absent, so neither branch runs and the activity just
            // finishes.
            if (extras.getInt("type") == 1) {
                intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivity(intent);
            } else if (extras.getInt("type") == 2) {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package URI points the details screen at this app.
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivity(intent);
            }
            fab.setVisibility(View.GONE);
            // Finishing here keeps this screen out of the back stack behind the settings screen.
            finish();
        } else {
            fab.setVisibility(View.VISIBLE);
            notificationList = (ListView) findViewById(ResourceIds.notifications_list);
            loadNotifications();
            fab.setBackgroundColor(ColorPrefs.getPrimaryColor(this));
            fab.setOnClickListener(this::confirmClear);
        }
    }

    private class NotificationAdapter extends BaseAdapter {

        /**
         * One Boolean per title, read and flipped by position to remember which rows show their
         * text.
         */
        private final ArrayList expandedFlags;
        private final ArrayList titles;
        private final ArrayList texts;
        private final ArrayList timestamps;

        NotificationAdapter(ArrayList titles, ArrayList texts, ArrayList timestamps) {
            this.expandedFlags = new ArrayList();
            this.titles = titles;
            this.texts = texts;
            this.timestamps = timestamps;
            // The first notification starts expanded, the rest collapsed.
            this.expandedFlags.add(true);
            // For three notifications this gives [true, false, false].
            for (int i = 1; i < titles.size(); ++i) {
                this.expandedFlags.add(false);
            }
        }

        /**
         * Flips both the text visibility and the stored flag, so a recycled view redrawn later
         * shows the same state.
         */
        private void toggleExpanded(int position, NotificationsActivity.NotificationAdapter.ViewHolder holder,
                                    View view) {
            if ((boolean) this.expandedFlags.get(position)) {
                holder.textView.setVisibility(View.GONE);
                this.expandedFlags.set(position, false);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                this.expandedFlags.set(position, true);
            }
        }

        /**
         * Returns the title as a String.
         */
        public String getItem(int position) {
            return String.valueOf(this.titles.get(position));
        }

        public int getCount() {
            return this.titles.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationsActivity.NotificationAdapter.ViewHolder holder;
            // Reuses a recycled row when one is offered; the holder saved in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = NotificationsActivity.this.getLayoutInflater()
                    .inflate(LayoutRes.item_notification, parent, false);
                holder = new NotificationsActivity.NotificationAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NotificationsActivity.NotificationAdapter.ViewHolder) convertView.getTag();
            }
            holder.titleView.setText((CharSequence) this.titles.get(position));
            holder.textView.setText((CharSequence) this.texts.get(position));
            Calendar calendar = Calendar.getInstance();
            // Timestamps are stored as epoch milliseconds.
            calendar.setTimeInMillis((long) this.timestamps.get(position));
            // Builds two lines, the time and then the date, both in the device's default time
            // zone, separated by CRLF.
            String timeText = WeatherUtilities.formatTimePattern(NotificationsActivity.this, calendar,
                calendar.getTimeZone()) + "\r\n" + WeatherUtilities.formatCalendarWithPattern(calendar,
                calendar.getTimeZone());
            holder.timeView.setText(timeText);
            // Set on every bind, because a recycled view may still carry another row's visibility.
            if ((boolean) this.expandedFlags.get(position)) {
                holder.textView.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, so it acts on the row now shown rather than
            // the one the view held before.
            convertView.setOnClickListener(clickedView -> this.toggleExpanded(position, holder, clickedView));
            return convertView;
        }

        /**
         * Rows have no own id, so the list position serves as the id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the three text views of one row layout.
         */
        static class ViewHolder {

            final TextView titleView;
            final TextView textView;
            final TextView timeView;

            public ViewHolder(View view) {
                this.titleView = (TextView) view.findViewById(ResourceIds.notification_title);
                this.textView = (TextView) view.findViewById(ResourceIds.notification_text);
                this.timeView = (TextView) view.findViewById(ResourceIds.notification_time);
            }
        }
    }
}

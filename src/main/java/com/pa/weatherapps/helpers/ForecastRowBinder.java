/*
 * Fills the sun position info panel from one set of solar events. The caller passes the rise, set,
 * noon and day calendars with a zone id and an azimuth, and bindForecast writes every TextView
 * before it shows the panel. All times are formatted through WeatherUtilities in the given zone,
 * so they read as the place's local clock rather than the device's. The binder keeps only the
 * views and context it was built with, and each call overwrites every line, so no text from an
 * earlier selection is left behind.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import res.Strings;

/**
 * The info panel of the sun position screen: the day and the azimuth of the selected time, the
 * rise, set and noon times in the place's zone, and the time from rise to set. A missing event
 * (null calendar) leaves its line empty.
 */
public class ForecastRowBinder {
    private final Context context;
    private final LinearLayout infoLayout;
    private final TextView headerText;
    private final TextView riseText;
    private final TextView setText;
    private final TextView noonText;
    private final TextView durationText;

    public ForecastRowBinder(Context context, LinearLayout infoLayout, TextView headerText, TextView riseText,
                             TextView setText, TextView noonText, TextView durationText) {
        this.context = context;
        this.infoLayout = infoLayout;
        this.headerText = headerText;
        this.riseText = riseText;
        this.setText = setText;
        this.noonText = noonText;
        this.durationText = durationText;
    }

    /**
     * Meant to be called again for each new selection; every view is set on every call, and a
     * missing event gets an empty string.
     */
    public void bindForecast(Calendar rise, Calendar set, Calendar day, Calendar noon, String timeZoneId, double azimuth) {
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so the texts then show GMT
        // clock times.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        headerText.setText(WeatherUtilities.formatCalendarWithPattern(day, timeZone) + "  "
                + context.getString(Strings.azimuth) + " " + Math.round(azimuth) + "°");
        riseText.setText(rise == null ? "" : "↑ " + WeatherUtilities.getTimePattern(context, rise, timeZone));
        setText.setText(set == null ? "" : "↓ " + WeatherUtilities.getTimePattern(context, set, timeZone));
        noonText.setText(noon == null ? "" : "● " + WeatherUtilities.getTimePattern(context, noon, timeZone));
        if (rise != null && set != null) {
            // The duration comes from the raw millisecond difference, so it does not depend on the
            // zone: rise 06:12 and set 20:47 give 875 minutes, shown as "14 h 35 min".
            long minutes = (set.getTimeInMillis() - rise.getTimeInMillis()) / 60000L;
            durationText.setText(minutes / 60 + " h " + minutes % 60 + " min");
        } else {
            durationText.setText("");
        }
        // The panel becomes visible only after all its texts are set.
        infoLayout.setVisibility(View.VISIBLE);
    }
}

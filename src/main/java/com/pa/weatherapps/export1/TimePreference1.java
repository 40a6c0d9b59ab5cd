/*
 * A dialog preference that stores a time of day as a colon-separated hours:minutes string and
 * mirrors it in the public hour and minute fields. When the initial value is set, the persisted
 * string is split into those fields, falling back to the declared default or "00:00". persistValue
 * writes a string without updating the fields.
 */
package com.pa.weatherapps.export1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference1 extends DialogPreference {

    public int hour=0;
    public int minute=0;

    public TimePreference1(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);


    }




    /**
     * Splits on the colon, so "07:30" gives 7, while null, empty or non-numeric input gives 0.
     */
    public static int parseHour(String value) {
        try {
            return Integer.parseInt(value.split(":")[0]);
        } catch (Exception e) {
            return 0;
        }
    }


    public static int parseMinute(String value) {
        try {
            return Integer.parseInt(value.split(":")[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Zero-pads both parts, so 7 and 5 give "07:05".
     */
    public static String formatTime(int hour, int minute) {
        return (String.format("%02d", hour) + ":" + String.format("%02d", minute));
    }

    public void persistValue(String time) {
        persistString(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }


    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        String time;
        if (defaultValue == null) {
            time = getPersistedString("00:00");
        } else {
            time = getPersistedString(defaultValue.toString());
        }
        hour = parseHour(time);
        minute = parseMinute(time);
    }
}

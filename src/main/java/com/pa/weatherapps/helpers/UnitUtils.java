/*
 * Decides which distance unit the mileage log shows and converts a stored total into it.
 * getUnitSystem reads the distance setting on every call, and convertValue compares that with the
 * unit system saved on the entry. A change of setting therefore takes effect on the next read
 * without rewriting stored entries.
 */
package com.pa.weatherapps.helpers;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.model.Place;
import app.res.ResourceIds2;

/**
 * Distance units of the mileage log: 1 is kilometres, 2 is miles, following the distance unit
 * setting. A mileage entry keeps the unit system in effect when it was saved as its type.
 */
public abstract class UnitUtils {
    private static final double MILES_PER_KM = 0.621371;

    public static int getUnitSystem(Context context) {
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(ResourceIds2.distanceUnitKey),
                context.getString(ResourceIds2.distanceUnitDefault));
        // Any stored value other than the kilometre string, including an unrecognised one, counts
        // as miles (2).
        return context.getString(ResourceIds2.distanceUnitKm).equals(unit) ? 1 : 2;
    }

    /**
     * Up to two decimals with a dot, so the text parses back with Double.parseDouble.
     */
    public static String formatNumber(double value) {
        // Locale.US keeps the separator a dot whatever the device language: 3.14159 becomes "3.14"
        // and 2.0 becomes "2".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * The entry's total (kept in longitude) in the current unit system; an entry saved in the
     * other system is converted, one without a unit system is taken as it is.
     */
    public static double convertValue(Context context, Place place) {
        double total = place.getLongitude();
        int current = getUnitSystem(context);
        // A 10 km entry read with the miles setting gives 10 × 0.621371 = 6.21371. Dividing by the
        // same factor undoes it, so converting there and back returns the stored total.
        if (place.getType() == 1 && current == 2) {
            return total * MILES_PER_KM;
        }
        if (place.getType() == 2 && current == 1) {
            return total / MILES_PER_KM;
        }
        // The total is returned unchanged when the entry's system matches the setting or when the
        // type is neither 1 nor 2.
        return total;
    }
}

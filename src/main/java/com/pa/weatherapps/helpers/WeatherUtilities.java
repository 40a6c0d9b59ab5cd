/*
 * Stateless helpers used across the screens. Premium flags live in their own SharedPreferences
 * file, unit choices are read again from the default preferences on every call, and date texts
 * come from a fresh SimpleDateFormat each time. Nothing is cached between calls, so a changed
 * setting shows on the next conversion. Converters take raw forecast values and return them in the
 * unit the settings name, and a separate helper supplies the matching symbol or unit text.
 */
package com.pa.weatherapps.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.res.ColorRes;
import app.res.ResourceIds2;

/**
 * Shared helpers: premium state, connectivity and location checks, the user's units, date and
 * time texts, and small dialogs. Forecast values come in Celsius, km/h and millimetres.
 */
public abstract class WeatherUtilities {
    /**
     * A private file kept apart from the default settings, so the purchase keys never mix with the
     * settings keys.
     */
    private static final String PREMIUM_PREFS = "premium_state";
    private static final String KEY_PREMIUM = "is_premium";
    private static final String KEY_ADS_DISABLED = "ads_disabled";
    /**
     * The upgrade screen is named by a class string and started with setClassName, so this helper
     * needs no compile-time reference to it.
     */
    private static final String UPGRADE_ACTIVITY = "com.pa.weatherapps.upgrade.UpgradeActivity";

    // Premium state: written only by the purchase check (splash and upgrade screens).

    private static SharedPreferences premiumPrefs(Context context) {
        // Opened on each call; the platform keeps one instance per file name, so repeated calls
        // return the same object.
        return context.getSharedPreferences(PREMIUM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the premium flag under one key whatever the label, so isPremium reads it back; the
     * label names the caller in the log. commit writes at once, else in the background.
     */
    public static void setPremiumFlag(Context context, boolean premium, String label, boolean commit) {
        Log.d("WeatherUtilities", "setPremiumFlag:" + label + ":" + premium);
        // Every caller writes the same KEY_PREMIUM entry, so the last write wins whichever screen
        // made it.
        SharedPreferences.Editor editor = premiumPrefs(context).edit().putBoolean(KEY_PREMIUM, premium);
        if (commit) {
            // commit blocks until the value is written, which suits a write just before the
            // process may stop. apply returns at once and writes later, but reads in this process
            // see the new value straight away.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean isPremium(Context context) {
        // Reads false until a purchase check has stored true.
        return premiumPrefs(context).getBoolean(KEY_PREMIUM, false);
    }

    public static boolean hasPremium(Context context) {
        // Gives the same answer as isPremium; both read the one stored flag.
        return isPremium(context);
    }

    public static void setAdsDisabled(Context context, boolean disabled) {
        // Uses its own key in the premium file, so it never changes the premium flag.
        premiumPrefs(context).edit().putBoolean(KEY_ADS_DISABLED, disabled).apply();
    }

    // Connectivity, location and notifications.

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // No active network, or no capabilities reported, counts as offline. The test is only that
        // the network claims internet capability, not that a server answers.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isInternetAvailable(Context context) {
        // Uses the same test as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so a device with GPS off but network location on counts as
        // enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS counts here, unlike isLocationEnabled.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean areNotificationsAllowed(Context context) {
        // Reflects the app-wide notification switch in the system settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Metres between two points. */
    public static double distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres to results[0]. One slot is enough
        // because no bearings are asked for.
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * Name of the place at latLng from the Geocoder (blocking): sub-locality, else locality, else
     * sub-admin area, else country; names shorter than two characters or a failed look-up give
     * the fallback name.
     */
    public static String getLocationName(Context context, LatLng latLng) {
        String fallback = context.getString(ResourceIds2.location_name_fallback);
        try {
            // Asks the Geocoder for at most one address, in the device language. Network or
            // service errors throw and end in the catch below, which returns the fallback.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses == null || addresses.isEmpty()) return fallback;
            Address address = addresses.get(0);
            // Names are tried from the most specific to the broadest: an address with no
            // sub-locality but locality "Lyon" gives "Lyon".
            String[] names = {address.getSubLocality(), address.getLocality(),
                    address.getSubAdminArea(), address.getCountryName()};
            for (String name : names) {
                // An empty or one-letter name is skipped in favour of the next, broader one.
                if (name != null && name.length() >= 2) return name;
            }
        } catch (Exception e) {
            // Only the message is logged, and any failure ends at the fallback name.
            Log.d("WeatherUtilities", "getLocationName:" + e.getMessage());
        }
        return fallback;
    }

    // Dialogs.

    public static AlertDialog showSimpleDialog(Activity activity, String title, String message, boolean cancelable) {
        // The dialog has no buttons, so a non-cancelable one stays on screen until the caller
        // dismisses the returned instance.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }

    /** Tells the user a feature needs premium and offers the upgrade screen. */
    public static void showPremiumPrompt(Activity activity, String message) {
        // OK opens the upgrade screen on top of the calling activity; Cancel only dismisses the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds2.upgradeTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.startActivity(new Intent().setClassName(activity, UPGRADE_ACTIVITY)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Colours and small conversions.

    /** Multiplies the colour's red, green and blue by factor (0.9 darkens by a tenth). */
    public static int scaleColor(int color, float factor) {
        // Alpha is kept, and each channel is rounded and then capped at 255. Red 200 with factor
        // 0.9 becomes 180; with factor 1.5 it would be 300 and is capped at 255.
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /** Colour of an icon code (clear-day, rain, ...); null or unknown codes get the default. */
    public static int getWeatherColor(Context context, String icon) {
        // The default colour for null or unlisted codes; the switch replaces it only on a match.
        int color = ColorRes.conditionDefault;
        if (icon != null) {
            switch (icon) {
                case "clear-day":
                case "clear-night":
                    color = ColorRes.conditionClear;
                    break;
                case "partly-cloudy-day":
                case "partly-cloudy-night":
                    color = ColorRes.conditionPartlyCloudy;
                    break;
                case "cloudy":
                    color = ColorRes.conditionCloudy;
                    break;
                case "fog":
                    color = ColorRes.conditionFog;
                    break;
                case "rain":
                    color = ColorRes.conditionRain;
                    break;
                case "snow":
                case "sleet":
                case "hail":
                    color = ColorRes.conditionSnow;
                    break;
                case "wind":
                    color = ColorRes.conditionWind;
                    break;
                case "thunderstorm":
                case "tornado":
                    color = ColorRes.conditionStorm;
                    break;
            }
        }
        // The chosen colour resource id is resolved to an ARGB int through ContextCompat.
        return ContextCompat.getColor(context, color);
    }

    /** Text of an icon code (clear-day, rain, ...); unknown codes are shown as they are. */
    public static String getWeatherLabel(Context context, String icon) {
        // A null code returns an empty label before the switch, since a switch on a null String
        // would throw.
        if (icon == null) return "";
        switch (icon) {
            case "clear-day":
            case "clear-night":
                return "Clear Sky";
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "Partly Cloudy";
            case "cloudy":
                return "Cloudy";
            case "fog":
                return "Foggy";
            case "rain":
                return "Rain";
            case "snow":
                return "Snow";
            case "sleet":
                return "Sleet";
            case "hail":
                return "Hail";
            case "wind":
                return "Windy";
            case "thunderstorm":
                return "Thunder Storms";
            case "tornado":
                return "Tornado";
            default:
                // An unknown code is shown as it stands: "smoke" shows as "smoke".
                return icon;
        }
    }

    /**
     * Intensity word for a precipitation amount, with the thresholds and texts of
     * WeatherTextHelper's precipitation label, so the two compare equal.
     */
    public static String getRainDescription(Context context, double amount) {
        int resId;
        // Only an exact 0.0 counts as none. 0.05 falls in [0.03, 0.1) and gives the light text,
        // and anything from 0.6 up is very heavy.
        if (amount == 0.0) resId = ResourceIds2.noPrecipitation;
        else if (amount < 0.03) resId = ResourceIds2.veryLightPrecipitation;
        else if (amount < 0.1) resId = ResourceIds2.lightPrecipitation;
        else if (amount < 0.3) resId = ResourceIds2.moderatePrecipitation;
        else if (amount < 0.6) resId = ResourceIds2.heavyPrecipitation;
        else resId = ResourceIds2.veryHeavyPrecipitation;
        return context.getString(resId);
    }

    /** Comma separated tags (photographer types), trimmed. */
    public static String[] splitTags(String tags) {
        // A null or blank string gives the single tag "0", so callers always get at least one
        // entry.
        if (tags == null || tags.trim().isEmpty()) return new String[]{"0"};
        // String.split drops trailing empty parts, so "1, 3," gives ["1", "3"] after trimming,
        // while "1,,3" keeps an empty tag in the middle.
        String[] parts = tags.split(",");
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
        return parts;
    }

    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail. The output is always JPEG, which has no alpha
        // channel, so any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** A price with its billing period: 0 monthly, 1 yearly, then suffix. */
    public static String formatWithUnit(String price, int period, String suffix) {
        // Any period other than 0 counts as yearly: price "4.99", period 1 and an empty suffix
        // give "4.99 / year".
        return price + (period == 0 ? " / month" : " / year") + suffix;
    }

    // Units chosen in the settings.

    private static String preference(Context context, int keyId, int defaultId) {
        // Reads a string setting by resource key with a resource default, so the answer is the
        // default until the user saves a choice.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(keyId), context.getString(defaultId));
    }

    private static boolean is(Context context, String value, int resId) {
        // Compares the stored value with a resource string; a null value simply does not match.
        return context.getString(resId).equals(value);
    }

    /** Whole degrees in the chosen temperature unit, from Celsius (truncated). */
    public static int getTemperatureInt(Context context, double celsius) {
        String unit = preference(context, ResourceIds2.temperatureUnitKey, ResourceIds2.temperatureUnitDefault);
        double value = celsius;
        // 20 °C gives 68 °F or 293.15 K, which are returned as 68 and 293.
        if (is(context, unit, ResourceIds2.unitFahrenheit)) value = celsius * 9.0 / 5.0 + 32.0;
        else if (is(context, unit, ResourceIds2.unitKelvin)) value = celsius + 273.15;
        // The cast truncates toward zero, so −3.7 becomes −3 and 21.9 becomes 21, not 22.
        return (int) value;
    }

    /** Symbol of the chosen temperature unit. */
    public static String getTemperatureScale(Context context) {
        String unit = preference(context, ResourceIds2.temperatureUnitKey, ResourceIds2.temperatureUnitDefault);
        if (is(context, unit, ResourceIds2.unitFahrenheit)) return context.getString(ResourceIds2.symbolFahrenheit);
        if (is(context, unit, ResourceIds2.unitKelvin)) return context.getString(ResourceIds2.symbolKelvin);
        // Celsius is the symbol for any stored value that is neither Fahrenheit nor Kelvin.
        return context.getString(ResourceIds2.symbolCelsius);
    }

    public static String getSpeedUnit(Context context) {
        // Returns the raw stored value, which convertSpeed compares with the mph and m/s resource
        // strings.
        return preference(context, ResourceIds2.windSpeedUnitKey, ResourceIds2.windSpeedUnitDefault);
    }

    /** A km/h speed in the chosen wind unit (mph or m/s; others keep km/h). */
    public static Double convertSpeed(Context context, Double kmh) {
        String unit = getSpeedUnit(context);
        // 36 km/h gives about 22.37 mph, or 36 × 5 / 18 = 10 m/s.
        if (is(context, unit, ResourceIds2.windSpeedUnitMph)) return kmh * 0.621371;
        if (is(context, unit, ResourceIds2.windSpeedUnitMs)) return kmh * 5 / 18;
        return kmh;
    }

    /** A km/h wind speed in the chosen wind unit, rounded to a whole number. */
    public static double getDistanceRounded(Context context, double kmh) {
        // Math.round gives a long that widens to double: 36 km/h gives 10 in m/s, and in mph 22.37
        // becomes 22.
        return Math.round(convertSpeed(context, kmh));
    }

    /** Unit of precipitation amounts. */
    public static String getDistanceUnit(Context context) {
        return preference(context, ResourceIds2.precipitationUnitKey, ResourceIds2.precipitationUnitDefault);
    }

    /** Millimetres in the chosen precipitation unit (cm or inches; others keep mm). */
    public static double convertDistance(Context context, double mm) {
        String unit = getDistanceUnit(context);
        // 25 mm gives 2.5 cm, or 25 × 0.039 = 0.975 in.
        if (is(context, unit, ResourceIds2.precipitationUnitCm)) return mm / 10;
        if (is(context, unit, ResourceIds2.precipitationUnitInches)) return mm * 0.039;
        return mm;
    }

    public static String formatDistance(Context context, double mm) {
        // Two decimals in the device locale, so some languages show a comma, as in "0,98". Unlike
        // UnitUtils.formatNumber, the separator here follows the locale.
        return String.format(Locale.getDefault(), "%.2f", convertDistance(context, mm));
    }

    public static String formatPrecipitation(Context context, double mm) {
        // Gives the same text as formatDistance.
        return formatDistance(context, mm);
    }

    /** -1 is no direction; sectors as in WeatherTextHelper's wind direction label. */
    public static String getWindDirection(Context context, int degree) {
        if (degree == -1) return "";
        // Values of 360 and over wrap around, so 370 reads as 10 and maps to north. The −1 case
        // has already returned.
        int d = degree % 360;
        int resId;
        // North covers 346–359 and 0–14. 15 starts north-east, 90 is east, and 345 falls through
        // every test to north-west.
        if (d > 345 || d < 15) resId = ResourceIds2.directionNorth;
        else if (d < 75) resId = ResourceIds2.directionNorthEast;
        else if (d < 105) resId = ResourceIds2.directionEast;
        else if (d < 165) resId = ResourceIds2.directionSouthEast;
        else if (d < 195) resId = ResourceIds2.directionSouth;
        else if (d < 255) resId = ResourceIds2.directionSouthWest;
        else if (d < 285) resId = ResourceIds2.directionWest;
        else resId = ResourceIds2.directionNorthWest;
        return context.getString(resId);
    }

    // Dates and times.

    private static String format(String pattern, Date date, TimeZone timeZone) {
        // A new SimpleDateFormat is made for each call, because instances keep mutable state and
        // must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    private static String clockPattern(Context context) {
        // Follows the device's 24-hour setting. The 12-hour style keeps a leading zero, as in
        // "07:05 PM".
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    /** Clock time in the device's 12 or 24 hour style. */
    public static String formatTimePattern(Context context, Calendar calendar, TimeZone timeZone) {
        return format(clockPattern(context), calendar.getTime(), timeZone);
    }

    public static String getTimePattern(Context context, Calendar calendar, TimeZone timeZone) {
        return formatTimePattern(context, calendar, timeZone);
    }

    /** Hour label of hourly rows: "3 PM" or "15:00". */
    public static String formatTimeForDisplay(Context context, Calendar calendar, TimeZone timeZone) {
        // Drops the minutes in 12-hour style, so 15:00 shows as "3 PM", while 24-hour style keeps
        // "15:00".
        String pattern = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h a";
        return format(pattern, calendar.getTime(), timeZone);
    }

    public static String formatTimeOnly(Calendar calendar, TimeZone timeZone) {
        // Always a 12-hour clock with AM/PM, whatever the device setting.
        return format("hh:mm a", calendar.getTime(), timeZone);
    }

    /** "N/A" for a null calendar (no such event that day). */
    public static String formatInTimeZoneId(Calendar calendar, String pattern, String timeZoneId) {
        if (calendar == null) return "N/A";
        // TimeZone.getTimeZone falls back to GMT for an unknown id.
        return format(pattern, calendar.getTime(), TimeZone.getTimeZone(timeZoneId));
    }

    /** The date of a calendar, e.g. "Wed, May 1, 2024". */
    public static String formatCalendarWithPattern(Calendar calendar, TimeZone timeZone) {
        // The pattern is fixed, but day and month names follow the device language.
        return format("EEE, MMM d, yyyy", calendar.getTime(), timeZone);
    }

    public static String getCalendarWithPattern(Calendar calendar, TimeZone timeZone) {
        return formatCalendarWithPattern(calendar, timeZone);
    }

    public static String formatDateByLocale(Context context, Calendar calendar, TimeZone timeZone) {
        // Uses the device locale's medium date style, so field order and month form vary by
        // language.
        java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        format.setTimeZone(timeZone);
        return format.format(calendar.getTime());
    }

    /** Month and day, e.g. "May 1". */
    public static String formatDateDefault(Calendar calendar, TimeZone timeZone) {
        // "MMMM d" gives the full month name, as in "May 1".
        return format(getAlternateDatePattern(), calendar.getTime(), timeZone);
    }

    public static String getAlternateDatePattern() {
        return "MMMM d";
    }

    public static String formatDateInZone(long millis, TimeZone timeZone) {
        // Takes epoch milliseconds and formats them with a fixed 12-hour clock in the given zone.
        return format("EEE, MMM d hh:mm a", new Date(millis), timeZone);
    }

    /** Day label of a week row from a time in seconds. */
    public static String formatWeeklyDate(long seconds, TimeZone timeZone) {
        // Seconds become milliseconds first: 86400 becomes 86400000.
        return format("EEE, MMM d", new Date(seconds * 1000L), timeZone);
    }

    /** Date and clock time of a moment, as two texts. */
    public static String[] getDateAndTimeStrings(long millis) {
        Date date = new Date(millis);
        // Both texts use the device's default zone, not a place's zone.
        return new String[]{format("MMM d, yyyy", date, TimeZone.getDefault()),
                format("hh:mm a", date, TimeZone.getDefault())};
    }

    /** Subjects of the photographer types (user_data.photographer_types), in their order. */
    private static final String[] PHOTO_SUBJECTS = {"landscapes", "portraits", "weddings", "wildlife", "drone shots", "the night sky"};

    /**
     * A photography tip for a condition (a WeatherKit condition code or an icon name) and a
     * photographer type, by day or by night; null when there is no tip for the condition or type.
     */
    public static String getPhotographyTip(Context context, String conditionCode, int type, boolean isDaylight) {
        // A null code, or a type outside 0..5 (the indices of PHOTO_SUBJECTS), gives null.
        if (conditionCode == null || type < 0 || type >= PHOTO_SUBJECTS.length) return null;
        // Locale.ROOT makes lower-casing independent of the device language, so "CLEAR" still
        // matches "clear".
        String code = conditionCode.toLowerCase(Locale.ROOT);
        String advice;
        // Groups are tested in order and the first match wins, so a code that mentions both rain
        // and snow gets the rain tip. "partly-cloudy-day" lands in the cloud group and
        // "clear-night" in the clear group.
        if (code.contains("thunder") || code.contains("storm") || code.contains("tornado") || code.contains("hurricane")) {
            advice = isDaylight ? "Storm light is dramatic: shoot the clouds from shelter and keep your gear dry."
                    : "Lightning shows best on long exposures from a safe, sheltered spot.";
        } else if (code.contains("rain") || code.contains("drizzle") || code.contains("shower") || code.contains("hail")) {
            advice = isDaylight ? "Rain saturates colours: look for reflections in puddles and protect your camera."
                    : "Wet streets mirror the city lights: use a tripod and a rain cover.";
        } else if (code.contains("snow") || code.contains("sleet") || code.contains("flurr") || code.contains("blizzard") || code.contains("frigid")) {
            advice = isDaylight ? "Snow fools the meter: add one or two stops of exposure compensation."
                    : "Snow lifts the night: the lights reflect on it, keep spare batteries warm.";
        } else if (code.contains("fog") || code.contains("haze") || code.contains("smok") || code.contains("dust")) {
            advice = isDaylight ? "Fog simplifies the scene: use layers and silhouettes for depth."
                    : "Fog glows around lights at night: expose for the halos.";
        } else if (code.contains("wind") || code.contains("breez")) {
            advice = isDaylight ? "Wind moves everything: use fast shutter speeds or show the motion on purpose."
                    : "Wind shakes long exposures: weigh down the tripod.";
        } else if (code.contains("cloud") || code.contains("overcast")) {
            advice = isDaylight ? "Clouds soften the light: even tones without harsh shadows."
                    : "Gaps in the clouds can frame the moon: watch the sky.";
        } else if (code.contains("clear") || code.contains("sunny") || code.contains("hot")) {
            advice = isDaylight ? "Clear sky: shoot in the golden hours and use a polariser at midday."
                    : "Clear night: the stars are out, use a wide lens and a tripod.";
        } else {
            // No group matched, so there is no tip even for a valid type.
            return null;
        }
        // Type 3 appends "Good for wildlife." to the tip.
        return advice + " Good for " + PHOTO_SUBJECTS[type] + ".";
    }
}

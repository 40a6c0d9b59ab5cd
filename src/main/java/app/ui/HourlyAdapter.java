/*
 * Shows up to 24 hours of forecast as RecyclerView rows: even rows carry a time and one selectable
 * value, and odd rows carry only the icon and title. HourlyData turns a MyForecast into parallel
 * per-hour string lists, plus one photography-tip click handler per distinct icon code. The
 * adapter reads those lists by position in bindItem. A call to setMode stores previousMode and
 * currentMode and rebinds every row; while animating is true, each bound row queues a fade-out
 * that chains to the next row and then fades in the new value. A setMode during that chain cancels
 * it and applies the newest mode on the UI thread about 200 ms later, so context must be an
 * Activity.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.pa.paforecast.model.DSHour;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import app.astro.IconMapper;
import app.database.WeatherDatabase;
import app.res.AnimRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class HourlyAdapter extends RecyclerView.Adapter {

    /**
     * The mode constants are resource ids compared with == in bindItem; setMode accepts any int,
     * and a mode matching none of them leaves the value and sub-value text empty.
     */
    private static final int MODE_TEMPERATURE = ResourceIds.modeTemperature;
    private static final int MODE_PRECIPITATION = ResourceIds.modePrecipitation;
    private static final int MODE_WIND = ResourceIds.modeWind;
    private static final int MODE_CLOUD = ResourceIds.modeCloudCover;
    private static final int MODE_PRECIP_PROBABILITY = ResourceIds.modePrecipProbability;

    /**
     * Starts as an empty HourlyData, so getItemCount is 0 until setForecastData replaces it.
     */
    private HourlyData data;
    private final Context context;
    /**
     * Read only to prefix sunrise and sunset titles with a time; setForecastData sets it to null.
     */
    private MyForecast forecast;
    /**
     * previousMode is read only while animating, to show the value being faded out.
     */
    private int currentMode, previousMode;
    /**
     * True from a fresh setMode until the last queued fade-in ends or a pending mode is applied;
     * while true, bindItem queues animations instead of writing values directly.
     */
    private boolean animating;
    /**
     * AnimatorSets in the order rows were bound, and each set's index here decides which set it
     * starts next; a fresh mode change and new data both replace the list.
     */
    private ArrayList animators;
    private final View rootView;
    // mode requested while an animation was still running, -1 if none
    private final AtomicInteger pendingMode = new AtomicInteger(-1);

    /**
     * rootView is the panel that ValueCycler reveals, so it is handed to every HourlyData through
     * setView.
     */
    public HourlyAdapter(Context context, View rootView) {
        this.context = context;
        animators = new ArrayList();
        this.data = new HourlyData(context, null);
        this.rootView = rootView;

        data.setView(rootView);
        currentMode = previousMode = MODE_PRECIP_PROBABILITY;
    }

    /**
     * Clears animating first so the nested setMode takes the fresh-change branch; getAndSet(-1)
     * resets the pending value before setMode checks it, otherwise setMode would only store the
     * mode again.
     */
    private void applyPendingMode() {
        animating = false;
        setMode(pendingMode.getAndSet(-1));
    }

    /**
     * Runs on the worker thread started by setMode, so the sleep does not block the UI;
     * applyPendingMode is posted back to the UI thread because it changes adapter state and calls
     * notifyDataSetChanged.
     */
    private void delayedApply() {
        try { Thread.sleep(200); } catch (Exception e) { e.printStackTrace(); }
        ((Activity) context).runOnUiThread(() -> applyPendingMode());
    }

    /**
     * Fades the new value in over 150 ms; only the call whose position equals the last item index
     * clears animating when it ends.
     */
    private void animateText(TextView animTextView, final int position) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, AnimRes.valueIn);
        animatorSet.setTarget(animTextView);
        animatorSet.setDuration(150);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {
                if (position == getItemCount() - 1) animating = false;
            }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        animatorSet.start();
    }

    /**
     * Builds the fade-out for one row and appends it to animators; only the first appended set
     * starts here, and every later one is started by its predecessor's end callback. The final
     * strings are captured so the row ends on the new mode's values.
     */
    private void queueHolderAnimation(final HourViewHolder holder, final int position, final String finalValue, final String finalSubValue) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, AnimRes.valueOut);
        animatorSet.setTarget(holder.valueView);
        animatorSet.setDuration(150);
        animatorSet.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;
            @Override public void onAnimationStart(Animator animation) {}
            // Android calls onAnimationEnd after onAnimationCancel, so a cancelled row still gets
            // its final color and text; only the chain step and the fade-in are skipped.
            @Override public void onAnimationEnd(Animator animation) {
                holder.valueView.setTextColor(currentMode == MODE_TEMPERATURE
                        ? ColorPrefs.getSecondaryColor(context)
                        : ColorPrefs.getSecondaryColor(context));
                holder.valueView.setText(finalValue);
                holder.subValueView.setText(finalSubValue);
                if (cancelled) return;
                // each finished row starts the next queued one
                int next = animators.indexOf(animation) + 1;
                // For example, with three queued rows, the end of index 0 starts index 1; the end
                // of index 2 gives next 3, starts nothing, and passes the last item index so its
                // fade-in clears animating.
                if (next < animators.size()) {
                    ((AnimatorSet) animators.get(next)).start();
                }
                // the last queued row clears the animating flag when its fade-in ends
                animateText(holder.valueView, next < animators.size() ? position : getItemCount() - 1);
            }
            @Override public void onAnimationCancel(Animator animation) { cancelled = true; }
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        animators.add(animatorSet);
        // start the chain with the first queued animator; rows queued later are picked up in order
        if (animators.size() == 1) animatorSet.start();
    }

    @Override
    public int getItemCount() { return data.getCount(); }

    public void bindItem(HourViewHolder holder, int position) {
        String iconCode = (String) data.icons.get(position);
        // The icon glyph appears only where the code differs from the row above; for icon codes a,
        // a, b, rows 0 and 2 show a glyph and row 1 is blank.
        if (position == 0 || !iconCode.equals(data.icons.get(position - 1))) {
            holder.dateView.setText(IconMapper.getIconGlyph(context, iconCode));
        } else {
            holder.dateView.setText("");
        }

        // The background color comes from the icon code and is set on every row, odd rows
        // included.
        int color = WeatherUtilities.getWeatherColor(context, iconCode);
        holder.backgroundView.setBackgroundColor(color);

        String titleStr = (String) data.rowTitles.get(position);
        // The title is matched including its arrow suffix, with one space before the arrow for
        // sunrise and two for sunset. When a forecast is present, the first daily entry's time in
        // seconds is multiplied by 1000 to milliseconds and formatted in the forecast's time zone.
        if (titleStr.equals(context.getString(StringRes.sunrise) + " ->")) {
            if (forecast != null) {
                Calendar sunrise = Calendar.getInstance();
                sunrise.setTimeZone(TimeZone.getTimeZone(forecast.getTimezone()));
                sunrise.setTimeInMillis(forecast.getDaily().getData().get(0).getSunriseTime() * 1000L);
                titleStr = WeatherUtilities.formatTimePattern(context, sunrise, TimeZone.getTimeZone(forecast.getTimezone())) + "  " + titleStr;
            }
            holder.titleView.setText(titleStr);
            holder.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.sunriseText));
        } else if (titleStr.equals(context.getString(StringRes.sunset) + "  ->")) {
            if (forecast != null) {
                Calendar sunset = Calendar.getInstance();
                sunset.setTimeZone(TimeZone.getTimeZone(forecast.getTimezone()));
                sunset.setTimeInMillis(forecast.getDaily().getData().get(0).getSunsetTime() * 1000L);
                titleStr = WeatherUtilities.formatTimePattern(context, sunset, TimeZone.getTimeZone(forecast.getTimezone())) + "  " + titleStr;
            }
            holder.titleView.setText(titleStr);
            holder.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.hourTitleText));
        } else {
            holder.titleView.setText(titleStr);
            holder.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.hourTitleText));
        }

        // Every distinct code in data.icons has a ValueCycler in clickListeners, so a row's
        // listener opens the tips for its own icon code.
        holder.rowView.setOnClickListener((View.OnClickListener) data.clickListeners.get(iconCode));

        // Odd rows clear their time and value fields because a recycled holder may still show text
        // from an even row; the early return also keeps odd rows out of the animation chain.
        if (position % 2 == 1) {
            holder.timeView.setText("");
            holder.valueView.setText("");
            holder.subValueView.setText("");
            return;
        }

        holder.timeView.setText((CharSequence) data.timeLabels.get(position));
        holder.subValueView.setText("");
        String value2 = "", value1 = "";

        // value1 becomes the main text and value2 the sub-text (unit or wind direction). For
        // temperature, the stored whole-number string is parsed as a Double and passed through
        // getTemperatureInt, while "N/A" passes unchanged.
        if (currentMode == MODE_TEMPERATURE) {
            value1 = (String) data.temperatures.get(position);
            value1 = value1.equals("N/A") ? value1 : String.valueOf(
                    WeatherUtilities.getTemperatureInt(context, Double.valueOf(value1)));
            value2 = WeatherUtilities.getTemperatureScale(context);
        } else if (currentMode == MODE_WIND) {
            value1 = (String) data.windSpeeds.get(position) + " " + WeatherUtilities.getSpeedUnit(context);
            value2 = WeatherUtilities.getWindDirection(context, (Integer) data.windBearings.get(position));
        } else if (currentMode == MODE_PRECIPITATION) {
            value1 = (String) data.precipitation.get(position) + " " + WeatherUtilities.getDistanceUnit(context);
        } else if (currentMode == MODE_PRECIP_PROBABILITY) {
            value1 = (String) data.precipProbabilities.get(position) + " %";
        } else if (currentMode == MODE_CLOUD) {
            value1 = (String) data.cloudCover.get(position) + "  %";
        }

        // While animating, the row first shows the previous mode's value, and its queued fade-out
        // swaps in the new one; rows that are not bound during the change are never queued.
        if (animating) {
            String oldStr = "";
            if (previousMode == MODE_TEMPERATURE) {
                holder.valueView.setTextColor(ColorPrefs.getSecondaryColor(context));
                oldStr = (String) data.temperatures.get(position);
                oldStr = oldStr.equals("N/A") ? oldStr : String.valueOf(
                        WeatherUtilities.getTemperatureInt(context, Double.valueOf(oldStr)));
                holder.subValueView.setText(WeatherUtilities.getTemperatureScale(context));
            } else if (previousMode == MODE_WIND) {
                oldStr = (String) data.windSpeeds.get(position) + " " + WeatherUtilities.getSpeedUnit(context);
                holder.subValueView.setText(WeatherUtilities.getWindDirection(context, (Integer) data.windBearings.get(position)));
            } else if (previousMode == MODE_PRECIPITATION) {
                oldStr = (String) data.precipitation.get(position) + " " + WeatherUtilities.getDistanceUnit(context);
            } else if (previousMode == MODE_PRECIP_PROBABILITY) {
                oldStr = (String) data.precipProbabilities.get(position) + " %";
            } else if (previousMode == MODE_CLOUD) {
                oldStr = (String) data.cloudCover.get(position) + "  %";
            }
            holder.valueView.setText(oldStr);
            final String fv1 = value1, fv2 = value2;
            queueHolderAnimation(holder, position, fv1, fv2);
            holder.valueView.setTextColor(previousMode == MODE_TEMPERATURE
                    ? ColorPrefs.getSecondaryColor(context)
                    : ColorPrefs.getSecondaryColor(context));
        } else {
            holder.valueView.setTextColor(currentMode == MODE_TEMPERATURE
                    ? ColorPrefs.getSecondaryColor(context)
                    : ColorPrefs.getSecondaryColor(context));
            holder.valueView.setText(value1);
            holder.subValueView.setText(value2);
        }
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.hourItem, parent, false);
        return new HourViewHolder(view);
    }

    /**
     * Drops queued animators and clears animating so the old data's chain cannot keep blocking
     * mode changes; with forecast null, sunrise and sunset titles show without a time prefix.
     */
    public void setForecastData(HourlyData newData) {
        animators = new ArrayList();
        animating = false;
        data = newData;
        data.setView(rootView);
        forecast = null;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HourViewHolder) holder, position);
    }

    /**
     * Always returns true. If a mode is already pending, only the pending value is overwritten, so
     * modes A then B requested during the wait apply B. If animating, the chain is cancelled and a
     * delayed apply is scheduled. Otherwise a new animated change starts.
     */
    public boolean setMode(int mode) {
        if (pendingMode.get() != -1) {
            pendingMode.set(mode);
            return true;
        }
        if (animating) {
            // cancel the running animations and apply the mode shortly afterwards
            pendingMode.set(mode);
            // Cancelled from last to first. A cancelled row's onAnimationEnd skips the chain link,
            // so no cancelled row starts the next one.
            for (int i = animators.size() - 1; i >= 0; i--) ((AnimatorSet) animators.get(i)).cancel();
            // Only the first request during an animation reaches this line; later ones hit the
            // pending check above, so one worker thread runs per interruption.
            new Thread(() -> delayedApply()).start();
        } else {
            // A fresh list means the chain callbacks' indexOf sees only this change's sets.
            animators = new ArrayList();
            animating = true;
            previousMode = currentMode;
            currentMode = mode;
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Inner class so it can use the adapter's context to load the font asset, which happens once
     * per holder created. The icon, title and sub-value views share this glyph font.
     */
    class HourViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final TextView timeView;
        private final TextView valueView;
        private final TextView subValueView;
        private final TextView dateView;
        private final TextView titleView;
        private final View backgroundView;

        HourViewHolder(View rootView) {
            super(rootView);
            rowView = rootView.findViewById(ResourceIds.hourRow);
            timeView = (TextView) rootView.findViewById(ResourceIds.hourTime);
            valueView = (TextView) rootView.findViewById(ResourceIds.hourValue);
            subValueView = (TextView) rootView.findViewById(ResourceIds.hourSubValue);
            dateView = (TextView) rootView.findViewById(ResourceIds.hourIcon);
            titleView = (TextView) rootView.findViewById(ResourceIds.hourTitle);
            backgroundView = rootView.findViewById(ResourceIds.hourBackground);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
            dateView.setTypeface(font);
            titleView.setTypeface(font);
            subValueView.setTypeface(font);
        }
    }

    /**
     * The lists are parallel, one entry per hour at the same index, and are raw ArrayLists, so
     * bindItem casts each value it reads.
     */
    public static class HourlyData {
        public final ArrayList timeLabels, temperatures, precipitation, precipProbabilities, rowTitles;
        public final ArrayList cloudCover, windSpeeds, windBearings, icons;
        final Context context;
        /**
         * Photographer type ids as strings; each one yields one tip per ValueCycler.
         */
        String[] photoTypeIds;
        /**
         * The tip panel; it is null until setView, and clicks do nothing while it is null.
         */
        View view;
        /**
         * Maps each distinct icon code to its ValueCycler.
         */
        final HashMap clickListeners;

        public HourlyData(Context context, MyForecast forecast) {
            this.context = context;
            this.view = null;
            this.clickListeners = new HashMap();
            this.timeLabels = new ArrayList();
            this.temperatures = new ArrayList();
            this.precipitation = new ArrayList();
            this.precipProbabilities = new ArrayList();
            this.rowTitles = new ArrayList();
            this.cloudCover = new ArrayList();
            this.windSpeeds = new ArrayList();
            this.windBearings = new ArrayList();
            this.icons = new ArrayList();

            // A missing forecast, hourly block or data list leaves every list empty and skips the
            // database read, so no click handlers exist.
            if (forecast == null || forecast.getHourly() == null || forecast.getHourly().getData() == null) return;

            TimeZone tz = TimeZone.getTimeZone(forecast.getTimezone());
            LatLng loc = new LatLng(forecast.getLatitude(), forecast.getLongitude());
            ArrayList<DSHour> hours = forecast.getHourly().getData();
            Calendar now = Calendar.getInstance();
            Calendar prev = Calendar.getInstance();
            now.setTimeZone(tz);
            prev.setTimeZone(tz);

            // Stops at 24 hours or the end of the data; each pass appends exactly one entry to
            // every list.
            for (int i = 0; i < hours.size() && i < 24; i++) {
                DSHour hour = hours.get(i);
                icons.add(hour.getIcon() != null ? hour.getIcon() : "");
                rowTitles.add("");
                now.setTimeInMillis(hour.getTime() * 1000L);
                // For i > 1, prev holds the hour two entries back; for i == 1 it keeps the time
                // the Calendar was created with.
                if (i > 1) prev.setTimeInMillis(hours.get(i - 2).getTime() * 1000L);
                if (i == 0 || now.get(Calendar.DAY_OF_MONTH) != prev.get(Calendar.DAY_OF_MONTH)) {
                    timeLabels.add(WeatherUtilities.formatTimeForDisplay(context, now, tz));
                } else {
                    timeLabels.add(WeatherUtilities.formatTimeForDisplay(context, now, tz));
                }
                // intValue truncates toward zero, so 21.8 becomes "21"; a missing temperature
                // becomes "N/A", which bindItem passes through unchanged.
                temperatures.add(hour.getTemperature() != null
                        ? String.valueOf(hour.getTemperature().intValue()) : "N/A");
                String precip = hour.getPrecipIntensity() != null
                        ? WeatherUtilities.formatDistance(context, hour.getPrecipIntensity()) : "N/A";
                // The replacement applies only when the formatted amount equals the precipDefault
                // string and the icon's glyph equals the precipIconGlyph string.
                if (precip.equals(context.getString(StringRes.precipDefault))
                        && IconMapper.getIconGlyph(context, hour.getIcon() != null ? hour.getIcon() : "")
                        .equals(context.getString(StringRes.precipIconGlyph))) {
                    precip = context.getString(StringRes.precipReplacement);
                }
                precipitation.add(precip);
                // Converts the fraction to a rounded percent: 0.376 gives 37.6, which rounds to
                // "38".
                precipProbabilities.add(hour.getPrecipProbability() != null
                        ? String.valueOf(Math.round(hour.getPrecipProbability() * 100.0)) : "N/A");
                // Truncates the converted speed to two decimals: 12.3456 times 100 is 1234.56,
                // cast to 1234, then divided to give 12.34.
                windSpeeds.add(hour.getWindSpeed() != null
                        ? String.valueOf(
                        (int)(WeatherUtilities.convertSpeed(context, hour.getWindSpeed()) * 100) / 100.0)
                        : "N/A");
                // A missing bearing becomes 0, so bindItem's Integer cast always gets a value.
                windBearings.add(hour.getWindBearing() != null ? hour.getWindBearing() : 0);
                cloudCover.add(hour.getCloudCover() != null
                        ? String.valueOf(Math.round(hour.getCloudCover() * 100.0)) : "N/A");
            }

            // Types are read from the last row of the user-data cursor; a null or empty value
            // falls back to "0", so splitTags always receives some text.
            WeatherDatabase db = new WeatherDatabase(context);
            Cursor cursor = db.getUserDataCursor();
            String photoTypes = null;
            if (cursor.moveToLast()) photoTypes = cursor.getString(cursor.getColumnIndex("photographer_types"));
            cursor.close();
            db.close();
            photoTypeIds = WeatherUtilities.splitTags(
                    (photoTypes == null || photoTypes.isEmpty()) ? String.valueOf(0) : photoTypes);

            // Builds one ValueCycler per distinct icon code; this must follow the photoTypeIds
            // assignment because the ValueCycler constructor reads it.
            for (String icon : new HashSet<String>(icons)) {
                clickListeners.put(icon, new ValueCycler(icon, false));
            }
        }

        public int getCount() { return icons.size(); }

        void setView(View v) { view = v; }

        /**
         * Inner class reading HourlyData's context, photoTypeIds and view. values holds one tip
         * per type id, in id order.
         */
        private class ValueCycler implements View.OnClickListener {
            private TextView textView;
            private Animator animator;
            private final ArrayList values;

            ValueCycler(String weatherCode, boolean isShort) {
                values = new ArrayList();
                // parseInt throws NumberFormatException for a non-numeric type id.
                for (String typeId : photoTypeIds) {
                    values.add(WeatherUtilities.getPhotographyTip(context, weatherCode, Integer.parseInt(typeId), isShort));
                }
            }

            /**
             * The tag holds the index of the shown tip; with 3 tips and tag 2, the index becomes 3
             * % 3 = 0 and wraps to the first tip.
             */
            private void advance(View v) {
                int count = values.size();
                int index = ((Integer) textView.getTag()) + 1;
                index %= count;
                textView.setText((CharSequence) values.get(index));
                textView.setTag(Integer.valueOf(index));
            }

            @Override
            public void onClick(View v) {
                if (view == null) return;
                textView = (TextView) view.findViewById(ResourceIds.photoTipText);
                ImageButton imageButton = (ImageButton) view.findViewById(ResourceIds.photoTipNextButton);
                // The next button is shown only when there is more than one tip, and its listener
                // is rebound on each click to the cycler that was clicked.
                if (values.size() > 1) {
                    imageButton.setOnClickListener(btn -> advance(btn));
                    imageButton.setVisibility(View.VISIBLE);
                } else {
                    imageButton.setVisibility(View.GONE);
                }
                // The radius reaches the panel's corners from its center; a 400 by 300 panel gives
                // center (200, 150) and radius 250.
                int centerX = view.getWidth() / 2;
                int centerY = view.getHeight() / 2;
                float radius = (float) Math.hypot(centerX, centerY);
                animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0.0f, radius);
                animator.setDuration(250L);
                if (view.getVisibility() == View.VISIBLE) {
                    // hide the open panel first, then reveal it again with the new content
                    Animator hideAnim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, radius, 0.0f);
                    hideAnim.setDuration(200L);
                    hideAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Text and tag are reset to the first tip only after the hide ends, so
                            // the swap is not visible, and advance then starts from index 1;
                            // isRunning keeps a reveal that is already running from being
                            // restarted.
                            textView.setText((CharSequence) values.get(0));
                            textView.setTag(Integer.valueOf(0));
                            if (!animator.isRunning()) animator.start();
                        }
                    });
                    hideAnim.start();
                } else {
                    // A closed panel gets its first tip and is made visible before the reveal
                    // starts, so the reveal draws the new content.
                    textView.setText((CharSequence) values.get(0));
                    textView.setTag(Integer.valueOf(0));
                    view.setVisibility(View.VISIBLE);
                    animator.start();
                }
            }
        }
    }
}

/*
 * Binds hourly forecast rows from parallel lists in HourlyForecastData, read by adapter position:
 * icons, sun or wind labels, times and one list per metric. Even rows show a time and the metric
 * of the current display mode, and odd rows show only the icon and label. requestMode changes the
 * mode by rebinding every row with animating set, so each even row queues a flip-out animator.
 * These animators play as a chain from top to bottom that swaps in the new text. A switch
 * requested while the chain runs cancels it and is replayed on the UI thread after a short pause.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.aurora.HourlyForecastData;
import app.data.CompleteForecast;
import app.res.AnimRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.TimeUtils;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder to HourlyViewHolder; the row
 * count comes from the forecast data.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity, because waitAndFinish casts it to post work to the UI thread; it also
     * loads strings, colors, fonts and animators.
     */
    private final Context context;
    /**
     * Parallel lists read by position, each of which must be at least getItemCount() long; the
     * constructor builds them with a null second argument, and setForecastData replaces them.
     */
    private HourlyForecastData forecastData;
    /**
     * Gives the first daily entry's sunrise and sunset; sun labels get a time prefix only while
     * this is non-null, and setForecastData resets it to null.
     */
    private CompleteForecast weatherReport;
    /**
     * Holds one flip-out animator per even row for the current switch, in bind order, so row p's
     * animator is at index p/2.
     */
    private ArrayList animators;
    /**
     * -1 means no mode is queued.
     */
    private final AtomicInteger pendingMode = new AtomicInteger(-1);
    /**
     * currentMode is shown after a flip and previousMode during it; both start at precipitation
     * chance.
     */
    private int currentMode;
    private int previousMode;

    /**
     * True from a mode switch until the last even row's flip-in ends, a cancel is resolved, or new
     * data arrives.
     */
    private boolean animating;

    /**
     * Mode keys come from ResourceIds; a value matching none leaves the metric text empty.
     */
    private static final int MODE_TEMPERATURE = ResourceIds.modeTemperature;
    private static final int MODE_PRECIPITATION = ResourceIds.modePrecipitation;
    private static final int MODE_WIND = ResourceIds.modeWind;
    private static final int MODE_HUMIDITY = ResourceIds.modeHumidity;
    private static final int MODE_PRECIP_CHANCE = ResourceIds.modePrecipChance;

    /**
     * Starts with forecast data built without a report and with both modes equal, so rows bind
     * without animation until requestMode.
     */
    public HourlyForecastAdapter(Context context, View view) {
        this.context = context;
        this.animators = new ArrayList();
        this.forecastData = new HourlyForecastData(context, null, view);
        this.currentMode = MODE_PRECIP_CHANCE;
        this.previousMode = MODE_PRECIP_CHANCE;
    }

    @Override
    public int getItemCount() {
        return this.forecastData.getItemCount();
    }

    /**
     * Reads every list at the holder's binding position, not the passed index.
     */
    public void bindRow(HourlyViewHolder recyclerViewHolder, int position) {
        int adapterPosition = recyclerViewHolder.getBindingAdapterPosition();
        // The icon is glyph text drawn by the holder's icon font, and the same string keys the
        // click listener below.
        String weatherIcon = forecastData.icons.get(adapterPosition);
        Log.d("HourlyListAdapter1", "onBindViewHolder:weatherIcon" + weatherIcon);
        recyclerViewHolder.iconRightView.setText(weatherIcon);
        // getWeatherColor receives null here, so the divider color does not depend on the row.
        recyclerViewHolder.dividerView.setBackgroundColor(WeatherUtilities.getWeatherColor(this.context, null));
        String str = forecastData.windLabels.get(adapterPosition);
        // For a sunrise label with weatherReport set, the first daily entry's sunrise is converted
        // to epoch millis in the report's time zone, formatted in that zone, and placed before the
        // label with two spaces; requireNonNull throws if that entry has no sunrise.
        if (str.equals(this.context.getString(StringRes.sunrise) + " ->")) {
            if (this.weatherReport != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone(this.weatherReport.getTimezone()));
                String sunrise = this.weatherReport.getForecastDailyDays().get(0).getSunrise();
                Objects.requireNonNull(sunrise);
                calendar.setTimeInMillis(TimeUtils.toEpochMillis(sunrise, this.weatherReport.getTimezone()));
                str = WeatherUtilities.formatTimePattern(this.context, calendar, TimeZone.getTimeZone(this.weatherReport.getTimezone())) + "  " + str;
            }
            recyclerViewHolder.iconMiddleView.setText(str);
            recyclerViewHolder.iconMiddleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.sunrise));
        } else if (str.equals(this.context.getString(StringRes.sunset) + "  ->")) {
            if (this.weatherReport != null) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeZone(TimeZone.getTimeZone(this.weatherReport.getTimezone()));
                String sunset = this.weatherReport.getForecastDailyDays().get(0).getSunset();
                Objects.requireNonNull(sunset);
                calendar2.setTimeInMillis(TimeUtils.toEpochMillis(sunset, this.weatherReport.getTimezone()));
                str = WeatherUtilities.formatTimePattern(this.context, calendar2, TimeZone.getTimeZone(this.weatherReport.getTimezone())) + "  " + str;
            }
            recyclerViewHolder.iconMiddleView.setText(str);
            recyclerViewHolder.iconMiddleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.sunset));
        } else {
            recyclerViewHolder.iconMiddleView.setText(str);
            recyclerViewHolder.iconMiddleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.sunset));
        }
        // The listener is looked up by the icon glyph string.
        recyclerViewHolder.rowView.setOnClickListener((View.OnClickListener) this.forecastData.buttonsByIcon.get(weatherIcon));
        // Odd rows are cleared of time and metric and queue no animator, which is why the chain
        // expects getItemCount()/2 animators.
        if (adapterPosition % 2 == 1) {
            recyclerViewHolder.titleView.setText("");
            recyclerViewHolder.subtitleView.setText("");
            recyclerViewHolder.iconLeftView.setText("");
            return;
        }
        recyclerViewHolder.titleView.setText((CharSequence) this.forecastData.times.get(adapterPosition));
        recyclerViewHolder.iconLeftView.setText("");
        String primary = "";
        String secondary = "";
        // Temperature text other than "N/A" is parsed as a double and passed to getTemperatureInt,
        // and "N/A" is shown as is; any other non-numeric text makes parseDouble throw.
        if (this.currentMode == MODE_TEMPERATURE) {
            primary = this.forecastData.temperatures.get(adapterPosition);
            if (!primary.equals("N/A")) {
                primary = String.valueOf(WeatherUtilities.getTemperatureInt(this.context, Double.parseDouble(primary)));
            }
            secondary = WeatherUtilities.getTemperatureScale(this.context);
        } else if (this.currentMode == MODE_WIND) {
            // Wind and precipitation get unit names from WeatherUtilities, and the wind direction
            // becomes the side label.
            primary = this.forecastData.windSpeeds.get(adapterPosition) + " " + WeatherUtilities.getSpeedUnit(this.context);
            secondary = WeatherUtilities.getWindDirection(this.context, this.forecastData.windDirections.get(adapterPosition));
        } else if (this.currentMode == MODE_PRECIPITATION) {
            primary = this.forecastData.precipitations.get(adapterPosition) + " " + WeatherUtilities.getDistanceUnit(this.context);
        } else if (this.currentMode == MODE_PRECIP_CHANCE) {
            // Chance is suffixed with " %" and cloud cover with two spaces and "%".
            primary = this.forecastData.precipitationChances.get(adapterPosition) + " %";
        } else if (this.currentMode == MODE_HUMIDITY) {
            primary = this.forecastData.cloudCovers.get(adapterPosition) + "  %";
        }
        // During a switch the row shows the old mode's value and side label first, and animateFlip
        // writes primary and secondary when its flip-out ends.
        if (this.animating) {
            String previous = "";
            if (this.previousMode == MODE_TEMPERATURE) {
                recyclerViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
                previous = this.forecastData.temperatures.get(adapterPosition);
                if (!previous.equals("N/A")) {
                    previous = String.valueOf(WeatherUtilities.getTemperatureInt(this.context, Double.parseDouble(previous)));
                }
                recyclerViewHolder.iconLeftView.setText(WeatherUtilities.getTemperatureScale(this.context));
            } else if (this.previousMode == MODE_WIND) {
                previous = this.forecastData.windSpeeds.get(adapterPosition) + " " + WeatherUtilities.getSpeedUnit(this.context);
                recyclerViewHolder.iconLeftView.setText(WeatherUtilities.getWindDirection(this.context, this.forecastData.windDirections.get(adapterPosition)));
            } else if (this.previousMode == MODE_PRECIPITATION) {
                previous = this.forecastData.precipitations.get(adapterPosition) + " " + WeatherUtilities.getDistanceUnit(this.context);
            } else if (this.previousMode == MODE_PRECIP_CHANCE) {
                previous = this.forecastData.precipitationChances.get(adapterPosition) + " %";
            } else if (this.previousMode == MODE_HUMIDITY) {
                previous = this.forecastData.cloudCovers.get(adapterPosition) + "  %";
            }
            recyclerViewHolder.subtitleView.setText(previous);
            // The color is set after the animator is queued, and the animator's end handler sets
            // it again when the new text goes in.
            animateFlip(recyclerViewHolder, adapterPosition, primary, secondary);
            if (this.previousMode == MODE_TEMPERATURE) {
                recyclerViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
            } else {
                recyclerViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
            }
        } else {
            // Without a switch, the final text and color are written straight away.
            if (this.currentMode == MODE_TEMPERATURE) {
                recyclerViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
            } else {
                recyclerViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
            }
            recyclerViewHolder.subtitleView.setText(primary);
            recyclerViewHolder.iconLeftView.setText(secondary);
        }
    }

    @NonNull
    @Override
    public HourlyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching to the parent, since RecyclerView adds the row itself.
        return new HourlyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.forecastListItem, viewGroup, false));
    }

    /**
     * Caches the row's views once per inflated row and gives the three icon text views the
     * weather-icon font.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView iconLeftView;
        private final TextView iconRightView;
        private final TextView iconMiddleView;
        final LinearLayout detailsLayout;
        private final View dividerView;

        HourlyViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView.findViewById(ResourceIds.row);
            this.titleView = itemView.findViewById(ResourceIds.title);
            this.subtitleView = itemView.findViewById(ResourceIds.subtitle);
            this.iconLeftView = itemView.findViewById(ResourceIds.iconLeft);
            this.iconRightView = itemView.findViewById(ResourceIds.iconRight);
            this.iconMiddleView = itemView.findViewById(ResourceIds.iconMiddle);
            TextView valueView = itemView.findViewById(ResourceIds.value);
            this.detailsLayout = itemView.findViewById(ResourceIds.details);
            this.dividerView = itemView.findViewById(ResourceIds.divider);
            // The font is loaded from assets again for each new holder.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
            this.iconRightView.setTypeface(tf);
            this.iconMiddleView.setTypeface(tf);
            this.iconLeftView.setTypeface(tf);
        }
    }

    /**
     * Drops the animator list, clears animating and forgets the report, so the new data binds with
     * final text and without sun time prefixes.
     */
    public void setForecastData(HourlyForecastData forecastData) {
        this.animators = new ArrayList();
        this.animating = false;
        this.forecastData = forecastData;
        this.weatherReport = null;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int position) {
        HourlyViewHolder viewHolder = (HourlyViewHolder) recyclerViewHolder;
        bindRow(viewHolder, position);
    }

    /**
     * Returns true on every path. A queued mode is overwritten. While a chain runs, the mode is
     * queued, every animator is cancelled from last to first, and a worker applies the queue after
     * 200 ms. Otherwise all rows are rebound with animating set and the modes shifted.
     */
    public boolean requestMode(int mode) {
        // A mode change is already queued: just replace it
        if (this.pendingMode.get() != -1) {
            this.pendingMode.set(mode);
            return true;
        }
        if (this.animating) {
            this.pendingMode.set(mode);
            // Each cancelled animator still runs its end handler with cancelled set, so none
            // starts its successor.
            for (int i = this.animators.size() - 1; i >= 0; i--) {
                ((AnimatorSet) this.animators.get(i)).cancel();
            }
            new Thread(this::waitAndFinish).start();
            return true;
        }

        // A fresh list keeps the previous switch's animators out of the p/2 index lookup.
        this.animators = new ArrayList();
        this.animating = true;
        this.previousMode = this.currentMode;
        this.currentMode = mode;
        notifyDataSetChanged();
        return true;
    }

    /**
     * Runs on the UI thread; clearing animating first lets requestMode switch at once, and
     * getAndSet empties the queue before the call so the mode is not queued again.
     */
    private void onAnimationsFinished() {
        this.animating = false;
        this.requestMode(this.pendingMode.getAndSet(-1));
    }

    /**
     * Runs on a worker thread that only sleeps 200 ms before handing the queued mode to the UI
     * thread.
     */
    private void waitAndFinish() {
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity) this.context).runOnUiThread(this::onAnimationsFinished);
    }

    /**
     * Creates the flip-out for one even row's subtitle and adds it to animators without starting
     * it; the chain starts once the list holds getItemCount()/2 entries, e.g. with 12 rows, the
     * sixth add (row 10) starts row 0's flip, and with 11 rows, 11/2 is 5, so the fifth add starts
     * it.
     */
    private void animateFlip(final HourlyViewHolder holder, final int position, final String primaryText, final String secondaryText) {
        AnimatorSet flipAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, AnimRes.flipOut);
        flipAnimator.setTarget(holder.subtitleView);
        flipAnimator.setDuration(150);
        flipAnimator.addListener(new Animator.AnimatorListener() {
            // Set by cancel, which Android follows with onAnimationEnd; that handler still writes
            // the new text but does not continue the chain.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (HourlyForecastAdapter.this.currentMode == MODE_TEMPERATURE) {
                    holder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
                } else {
                    holder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
                }
                holder.subtitleView.setText(primaryText);
                holder.iconLeftView.setText(secondaryText);
                if (cancelled) {
                    return;
                }
                // Each even row owns one animator; chain to the next row's flip
                if ((position / 2) + 1 < HourlyForecastAdapter.this.animators.size()) {
                    AnimatorSet animatorSet = (AnimatorSet) HourlyForecastAdapter.this.animators.get((position / 2) + 1);
                    animatorSet.start();
                }
                // The row flips back in with its new text while the next row flips out.
                HourlyForecastAdapter.this.animateSingle(holder.subtitleView, position);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.animators.add(flipAnimator);
        if (this.animators.size() == getItemCount() / 2) {
            AnimatorSet animatorSet = (AnimatorSet) this.animators.get(0);
            animatorSet.start();
        }
    }

    /**
     * Plays the flip-in for one row; only a row within two of the end clears animating, e.g. with
     * 12 rows, row 10 does (10 + 2 >= 12) and row 8 does not.
     */
    private void animateSingle(final TextView subtitleView, final int position) {
        AnimatorSet textAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, AnimRes.flipIn);
        textAnimator.setTarget(subtitleView);
        textAnimator.setDuration(150);
        textAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (position + 2 >= HourlyForecastAdapter.this.getItemCount()) {
                    HourlyForecastAdapter.this.animating = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        textAnimator.start();
    }

}

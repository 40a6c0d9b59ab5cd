/*
 * Binds a list of forecast rows in which each even row shows a time and one metric chosen by a
 * display mode, while odd rows keep only the icon, the sun label and the score. requestMode saves
 * the old mode, sets the new one and rebinds every row with animating set. During that rebind each
 * even row shows the old value and queues a flip-out animator. The animators then play as a chain
 * from top to bottom, each one swapping in the new text and flipping the row back in. A switch
 * requested while the chain runs cancels it and is applied on the UI thread after a short pause.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.aurora.DailyForecastData;
import app.data.CompleteForecast;
import app.data.HourlyForecast;
import app.res.AnimRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;

import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uses the raw adapter type, so onBindViewHolder casts each holder to DailyViewHolder, and the row
 * count comes from the forecast data.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity, because waitAndFinish casts it to post onAnimationsFinished to the UI
     * thread; it is also used to load strings, colors, fonts and animators.
     */
    private final Context context;
    /**
     * Supplies row items, condition codes, click listeners and the count; setForecastData replaces
     * it.
     */
    private DailyForecastData forecastData;
    /**
     * Holds one flip-out animator per even row for the current switch, in bind order, so row p's
     * animator sits at index p/2; it is recreated on each new switch and on setForecastData.
     */
    private ArrayList animators;

    /**
     * Mode keys come from ResourceIds; a value matching none of them leaves the metric text empty
     * in bindRow.
     */
    private static final int MODE_TEMPERATURE = ResourceIds.modeTemperature;
    private static final int MODE_PRECIPITATION = ResourceIds.modePrecipitation;
    private static final int MODE_WIND = ResourceIds.modeWind;
    private static final int MODE_HUMIDITY = ResourceIds.modeHumidity;
    private static final int MODE_PRECIP_CHANCE = ResourceIds.modePrecipChance;
    /**
     * previousMode is shown while a flip runs and currentMode after it; both start at
     * precipitation chance, so the first bind shows that metric without a flip.
     */
    private int previousMode;
    private int currentMode;

    /**
     * True from a mode switch until the last even row's flip-in ends, a cancel is resolved, or new
     * data arrives; while true, bindRow starts flips instead of writing the final text.
     */
    private boolean animating;
    /**
     * -1 means no mode is queued.
     */
    private final AtomicInteger pendingMode = new AtomicInteger(-1);

    /**
     * Runs on the UI thread after the cancel pause; clearing animating first lets requestMode take
     * its normal path, and getAndSet empties the queue before the call so the queued mode is
     * applied instead of queued again.
     */
    private void onAnimationsFinished() {
        this.animating = false;
        this.requestMode(this.pendingMode.getAndSet(-1));
    }

    /**
     * Runs on a worker thread that only sleeps 200 ms before handing the rest to the UI thread.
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
     * The int is passed to DailyForecastData unchanged; both modes start equal, so no flip runs
     * until requestMode.
     */
    public DailyForecastAdapter(Context context, View weatherHeader, CompleteForecast completeForecast, int i) {
        this.context = context;
        this.animators = new ArrayList();
        this.forecastData = new DailyForecastData(context, completeForecast, weatherHeader, i);
        this.previousMode = MODE_PRECIP_CHANCE;
        this.currentMode = MODE_PRECIP_CHANCE;
    }

    /**
     * Works from the holder's binding position, not the passed index; every row gets its icon,
     * divider color, sun label, listener and score, and only even rows get the time and metric.
     */
    public void bindRow(DailyViewHolder dailyViewHolder, int i) {
        int dailyViewHolderPosition = dailyViewHolder.getBindingAdapterPosition();

        HourlyForecast hourlyForecast = this.forecastData.getItems().get(dailyViewHolderPosition);
        String condition = hourlyForecast.getConditionCode();
        // An icon is drawn only when the condition code differs from the previous row's, so a run
        // of equal conditions shows one icon at its first row; row 0 always shows its icon.
        if (dailyViewHolderPosition != 0 && condition.equals(this.forecastData.getConditionCodes().get(dailyViewHolderPosition - 1))) {
            setIconDrawable(null, dailyViewHolder.iconRightView);
        } else {
            setIconDrawable(hourlyForecast.getWeatherIcon(), dailyViewHolder.iconRightView);
        }
        dailyViewHolder.dividerView.setBackgroundColor(hourlyForecast.getWeatherIconBgColor());

        String sunIcon = hourlyForecast.getSunIcon();
        // The sunrise text is matched with one space before "->" and the sunset text with two; on
        // a match the sun time is shown in that color, and any other label is shown as is.
        if (sunIcon.equals(this.context.getString(StringRes.sunrise) + " ->")) {
            dailyViewHolder.iconMiddleView.setText(hourlyForecast.getSunValue());
            dailyViewHolder.iconMiddleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.sunrise));
        } else if (sunIcon.equals(this.context.getString(StringRes.sunset) + "  ->")) {
            dailyViewHolder.iconMiddleView.setText(hourlyForecast.getSunValue());
            dailyViewHolder.iconMiddleView.setTextColor(ContextCompat.getColor(this.context, ColorRes.sunset));
        } else {
            dailyViewHolder.iconMiddleView.setText(sunIcon);
        }

        // The click listener is chosen by condition code; requireNonNull throws if the listener
        // collection itself is null.
        dailyViewHolder.rowView.setOnClickListener((View.OnClickListener) Objects.requireNonNull(this.forecastData.getTipListeners()).get(hourlyForecast.getConditionCode()));
        int fotoscore = hourlyForecast.getFotoscore();
        dailyViewHolder.valueView.setText(String.valueOf(fotoscore));
        dailyViewHolder.valueView.setBackgroundColor(hourlyForecast.getFotoscoreColor());
        // A negative score hides the badge, while zero and above show it; for example, -1 hides it
        // and 0 shows "0".
        if (fotoscore < 0) {
            dailyViewHolder.valueView.setVisibility(View.GONE);
        } else {
            dailyViewHolder.valueView.setVisibility(View.VISIBLE);
        }
        // Odd rows are cleared of time and metric, so only even rows queue animators, which is why
        // the chain expects getItemCount()/2 of them.
        if (dailyViewHolderPosition % 2 == 1) {
            dailyViewHolder.titleView.setText("");
            dailyViewHolder.subtitleView.setText("");
            dailyViewHolder.iconLeftView.setText("");
            return;
        }
        dailyViewHolder.titleView.setText(hourlyForecast.getTime());
        dailyViewHolder.iconLeftView.setText("");
        String primary = "";
        String secondary = "";
        // Picks the new mode's metric and side label; only temperature and wind have a side label.
        if (this.currentMode == MODE_TEMPERATURE) {
            primary = hourlyForecast.getTemperature();
            secondary = WeatherUtilities.getTemperatureScale(this.context);
        } else if (this.currentMode == MODE_WIND) {
            primary = hourlyForecast.getWindSpeed();
            secondary = hourlyForecast.getWindDirection();
        } else if (this.currentMode == MODE_PRECIPITATION) {
            primary = hourlyForecast.getPrecipitationIntensity();
        } else if (this.currentMode == MODE_PRECIP_CHANCE) {
            primary = hourlyForecast.getPrecipitationChance();
        } else if (this.currentMode == MODE_HUMIDITY) {
            primary = hourlyForecast.getCloudCover();
        }

        // During a switch the row shows the old mode's value and side label first, and animateFlip
        // writes primary and secondary when its flip-out ends; returning here leaves the text
        // colors to that animator.
        if (this.animating) {
            String previous = "";
            if (this.previousMode == MODE_TEMPERATURE) {
                previous = hourlyForecast.getTemperature();
                dailyViewHolder.iconLeftView.setText(WeatherUtilities.getTemperatureScale(this.context));
            } else if (this.previousMode == MODE_WIND) {
                previous = hourlyForecast.getWindSpeed();
                dailyViewHolder.iconLeftView.setText(hourlyForecast.getWindDirection());
            } else if (this.previousMode == MODE_PRECIPITATION) {
                previous = hourlyForecast.getPrecipitationIntensity();
            } else if (this.previousMode == MODE_PRECIP_CHANCE) {
                previous = hourlyForecast.getPrecipitationChance();
            } else if (this.previousMode == MODE_HUMIDITY) {
                previous = hourlyForecast.getCloudCover();
            }
            dailyViewHolder.subtitleView.setText(previous);
            animateFlip(dailyViewHolder.subtitleView, dailyViewHolder.iconLeftView, dailyViewHolderPosition, primary, secondary);
            return;
        }
        // Without a switch, the final text and colors are written straight away.
        dailyViewHolder.subtitleView.setText(primary);
        dailyViewHolder.iconLeftView.setText(secondary);

        dailyViewHolder.subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
        dailyViewHolder.iconLeftView.setTextColor(ColorPrefs.getSecondaryColor(context));
    }

    @NonNull
    @Override
    public DailyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching to the parent, since RecyclerView adds the row itself.
        return new DailyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.forecastListItem, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return forecastData.getCount();
    }

    /**
     * Caches the row's views once per inflated row and gives the three icon text views the
     * weather-icon font so their glyph text draws as icons.
     */
    protected class DailyViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView iconLeftView;
        private final TextView iconRightView;
        private final TextView iconMiddleView;
        private final TextView valueView;
        private final View dividerView;

        DailyViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView.findViewById(ResourceIds.row);
            this.titleView = itemView.findViewById(ResourceIds.title);
            this.subtitleView = itemView.findViewById(ResourceIds.subtitle);
            this.iconLeftView = itemView.findViewById(ResourceIds.iconLeft);
            this.iconRightView = itemView.findViewById(ResourceIds.iconRight);
            this.iconMiddleView = itemView.findViewById(ResourceIds.iconMiddle);
            this.valueView = itemView.findViewById(ResourceIds.value);
            this.dividerView = itemView.findViewById(ResourceIds.divider);
            // The font is loaded from assets again for each new holder.
            Typeface font = Typeface.createFromAsset(DailyForecastAdapter.this.context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
            this.iconRightView.setTypeface(font);
            this.iconMiddleView.setTypeface(font);
            this.iconLeftView.setTypeface(font);
        }
    }

    /**
     * Creates the flip-out for one even row and adds it to animators without starting it; the
     * first animator starts only when the list reaches getItemCount()/2 entries, e.g. with 10
     * rows, rows 0, 2, 4, 6 and 8 bind and the fifth add starts row 0's flip, while with 9 rows
     * 9/2 is 4, so the start comes at the fourth add.
     */
    private void animateFlip(final TextView subtitleView, final TextView iconLeftView, final int position, final String primaryText, final String secondaryText) {
        AnimatorSet flipAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.context, AnimRes.flipOut);
        flipAnimator.setTarget(subtitleView);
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
                subtitleView.setTextColor(ColorPrefs.getSecondaryColor(context));
                iconLeftView.setTextColor(ColorPrefs.getSecondaryColor(context));

                subtitleView.setText(primaryText);
                iconLeftView.setText(secondaryText);
                if (cancelled) {
                    return;
                }
                // Each even row owns one animator; chain to the next row's flip
                if ((position / 2) + 1 < DailyForecastAdapter.this.animators.size()) {
                    AnimatorSet animatorSet = (AnimatorSet) DailyForecastAdapter.this.animators.get((position / 2) + 1);
                    animatorSet.start();
                }
                // The row flips back in with its new text while the next row flips out.
                DailyForecastAdapter.this.animateSingle(subtitleView, position);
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
     * 10 rows, row 8 does (8 + 2 >= 10) and rows 0 to 6 do not.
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
                if (position + 2 >= DailyForecastAdapter.this.getItemCount()) {
                    DailyForecastAdapter.this.animating = false;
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


    private void setIconDrawable(Drawable iconDrawable, TextView iconView) {
        // A null drawable clears the current compound drawable.
        if (iconDrawable != null) {
            // Places the icon on the left side at its intrinsic size.
            iconView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        } else {
            iconView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Drops the animator list and clears animating, so the new data binds with final text in the
     * current mode.
     */
    public void setForecastData(DailyForecastData forecastData) {
        this.animators = new ArrayList();
        this.animating = false;
        this.forecastData = forecastData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int position) {
        DailyViewHolder viewHolder = (DailyViewHolder) recyclerViewHolder;
        bindRow(viewHolder, position);
    }

    /**
     * Returns true on every path. A queued mode is overwritten. While a chain runs, the mode is
     * queued, every animator is cancelled from last to first, and a worker applies the queue after
     * 200 ms. Otherwise the switch starts at once by rebinding all rows with animating set.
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
}

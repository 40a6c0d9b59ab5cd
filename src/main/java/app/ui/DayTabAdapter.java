/*
 * Shows one card per forecast day, filling six parameter views, a score line and a weather icon
 * from each DailyForecast, and lets one card at a time open an hourly list under it. A click on a
 * card goes to onDayClicked. It detaches the adapter of the previously open list and hides that
 * row, then either closes the card (same card) or builds a DailyForecastAdapter for the clicked
 * day. recyclerView and currentView hold the open card's nested list and row. onNavItemSelected
 * reads recyclerView to forward the bottom navigation's chosen item id to the open list's adapter
 * as a mode. SelectionListener hears each open and each close.
 */
package app.ui;

import app.data.CompleteForecast;
import app.data.DailyForecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.view.WeekParameterView;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

import java.util.ArrayList;

public class DayTabAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final View anchorView;
    private final ArrayList days;

    /**
     * Nested list of the card currently open, or null when none is open; onNavItemSelected
     * forwards mode changes to its adapter.
     */
    private RecyclerView recyclerView = null;
    /**
     * Row view of the card opened last; it is hidden before any card opens or closes.
     */
    private View currentView = null;

    /**
     * Adapter built for the open card, or null while none has been built.
     */
    private DailyForecastAdapter childAdapter;
    private final BottomNavigationView navigationView;

    private final CompleteForecast dayData;

    private final SelectionListener listener;

    public DayTabAdapter(Context context, CompleteForecast data, ArrayList days, View view, BottomNavigationView navView, SelectionListener listener) {
        this.context = context;
        this.anchorView = view;
        this.days = days;
        recyclerView = null;
        currentView = null;

        this.navigationView = navView;
        this.dayData = data;
        this.listener = listener;
        // With a reselection listener set, tapping the current item again does not reach
        // onNavItemSelected, so the same mode is not requested again.
        navView.setOnItemReselectedListener(DayTabAdapter::ignoreReselect);

        DayTabAdapter thisAdapter = this;
        navView.setOnItemSelectedListener(thisAdapter::onNavItemSelected);
    }

    private static void ignoreReselect(MenuItem item) {
        // Do nothing on re-selection
    }

    /**
     * The return value decides whether the navigation marks the item as selected. It is true when
     * no card is open or its list has no adapter; otherwise it is whatever requestMode answers for
     * the item id used as the mode.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int mode = item.getItemId();
        DailyForecastAdapter adapter = null;
        if (recyclerView != null) {
            adapter = (DailyForecastAdapter) recyclerView.getAdapter();
        }
        return adapter == null || adapter.requestMode(mode);
    }

    /**
     * Holds the views of one day card. The field names differ from what bindDay puts in them:
     * windParam shows temperature, tempParam precipitation, pressureParam wind, rainParam cloud,
     * sunParam sunrise and cloudParam sunset.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        private View clickableView;
        private TextView dayText;
        private ImageView iconImage;
        private TextView titleText;
        private WeekParameterView windParam;
        private WeekParameterView tempParam;
        private WeekParameterView pressureParam;
        private WeekParameterView rainParam;
        private WeekParameterView sunParam;
        private WeekParameterView cloudParam;
        private TextView scoreText;
        private TextView dateText;
        private RecyclerView hourlyList = null;
        private View rowView;

        DayViewHolder(View view) {
            super(view);
            try {
                clickableView = view.findViewById(ResourceIds.root);
                dayText = view.findViewById(ResourceIds.week_title);
                titleText = view.findViewById(ResourceIds.tv_description);
                scoreText = view.findViewById(ResourceIds.fs_score);
                iconImage = view.findViewById(ResourceIds.content);
                windParam = view.findViewById(ResourceIds.wind_values);
                tempParam = view.findViewById(ResourceIds.precipitation_values);
                pressureParam = view.findViewById(ResourceIds.temperature_values);
                rainParam = view.findViewById(ResourceIds.visibility_values);
                sunParam = view.findViewById(ResourceIds.forecast_sr_values);
                cloudParam = view.findViewById(ResourceIds.forecast_ss_values);
                dateText = view.findViewById(ResourceIds.tv_date);
                hourlyList = view.findViewById(ResourceIds.rv_hourly);
                // The nested list lays out vertically, does not scroll on its own inside the outer
                // list, and starts with an empty view pool.
                hourlyList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                hourlyList.setNestedScrollingEnabled(false);
                hourlyList.getRecycledViewPool().clear();
                if(hourlyList.getAdapter() != null) {
                    hourlyList.getAdapter().notifyDataSetChanged();
                }
                rowView = view.findViewById(ResourceIds.forecast_row);

                titleText.setTextColor(ColorPrefs.getPrimaryColor(context));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with true and the day's position when a card opens, and with false when a second
     * click closes the open card; switching straight from one card to another reports only the
     * opening.
     */
    public interface SelectionListener {
        void onExpandChanged(boolean selected, int position);
    }

    private void onDayClicked(DayViewHolder holder, int position, View view) {
        if(recyclerView != null) {
            // The previous nested list is detached first, with its views recycled, so it stops
            // showing data whether it is being closed or replaced.
            recyclerView.swapAdapter(null, true);
        }
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
        }
        // Clicking the open card closes it and hides the navigation; recyclerView going back to
        // null also makes onNavItemSelected accept any item without a mode request.
        if (recyclerView == holder.hourlyList) {
            recyclerView = null;
            listener.onExpandChanged(false, position);
            navigationView.setVisibility(View.GONE);
        } else {
            listener.onExpandChanged(true, position);
            childAdapter = null;
            recyclerView = holder.hourlyList;
            currentView = holder.rowView;

            if (currentView != holder.rowView) return;

            // With hourly data, the day's adapter is built with position + 1, the date line is
            // hidden, and the navigation's current item is applied as the mode so the list opens
            // in the mode already chosen. Without hourly data the list is emptied and the date
            // line shown instead, and the navigation keeps its current visibility.
            if (dayData != null && dayData.getForecastHourlyHours() != null && !dayData.getForecastHourlyHours().isEmpty()) {
                childAdapter = new DailyForecastAdapter(context, anchorView, dayData, position + 1);
                holder.dateText.setVisibility(View.GONE);
                holder.hourlyList.swapAdapter(childAdapter, true);
                childAdapter.requestMode(navigationView.getSelectedItemId());

                navigationView.setVisibility(View.VISIBLE);
            } else {
                holder.hourlyList.swapAdapter(null, true);
                holder.dateText.setVisibility(View.VISIBLE);
            }
            // The row is shown in both cases, after its content is set.
            currentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // With no day list there are no cards.
        if (days == null) {
            return 0;
        }
        // Without premium at most the first seven days are shown: 10 days give 7 cards, 5 days
        // give 5.
        if (!WeatherUtilities.isPremium(context)) {
            return Math.min(days.size(), 7);
        } else {
            return days.size();
        }
    }

    /**
     * Forgets the open list so later navigation selections are accepted without a mode request;
     * currentView and childAdapter are left unchanged.
     */
    public void clearRecyclerView() {
        recyclerView = null;
    }

    public void bindDay(DayViewHolder holder, int i) {
        // Position is read from the holder, and the click listener below captures it for
        // onDayClicked.
        int pos = holder.getBindingAdapterPosition();
        DailyForecast data = (DailyForecast) days.get(pos);
        holder.dayText.setText(data.getTime());

        String title = data.getDescription();
        holder.titleText.setText(title);
        String maxTemp = data.getTemperatureMax() + " / " + data.getTemperatureMin();
        holder.windParam.setValues(maxTemp, data.getTemperatureIcon(),
                context.getResources().getString(StringRes.t_by_200_225_style), ColorRes.week_temperature);
        holder.tempParam.setValues(data.getPrecipitationChance(), "",
                context.getResources().getString(StringRes.t_by_200_225), ColorRes.week_precipitation);
        holder.sunParam.setValues(data.getSunRiseTime(), "",
                context.getResources().getString(StringRes.t_by_200_228), ColorRes.week_sunrise);
        holder.pressureParam.setValues(data.getWindSpeed(), data.getWindDirection(),
                context.getResources().getString(StringRes.t_by_200_232), ColorRes.week_wind);
        holder.rainParam.setValues(data.getCloudValueText(), "",
                context.getResources().getString(StringRes.t_by_200_209), ColorRes.week_cloud);
        holder.cloudParam.setValues(data.getSunSetTime(), "",
                context.getResources().getString(StringRes.t_by_200_229), ColorRes.week_sunset);

        // The score line is the label plus the day's score, coloured with the day's own score
        // colour.
        String fotoScoreString = "Fotoscore : " + data.getFotoscore();
        holder.scoreText.setText(fotoScoreString);
        holder.scoreText.setTextColor(data.getFotoscoreColor());

        holder.iconImage.setImageDrawable(data.getWeatherIcon());
        holder.iconImage.setColorFilter(data.getWeatherIconColor());

        // Every bind starts with the hourly row hidden, so a recycled holder does not show another
        // card's open row.
        holder.rowView.setVisibility(View.GONE);

        DayTabAdapter thisAdapter = this;
        holder.clickableView.setOnClickListener(view -> thisAdapter.onDayClicked(holder, pos, view));
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                LayoutRes.layout_week_day, parent, false

        );
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DayViewHolder dailyForecastViewHolder = (DayViewHolder) viewHolder;
        bindDay(dailyForecastViewHolder, i);
    }
}

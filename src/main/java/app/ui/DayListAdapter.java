/*
 * Shows one row per day: a date header whose backgrounds follow the day's status, and under it a
 * nested list of that day's items that can be opened or closed. onBindViewHolder passes each
 * holder to bindDay. bindDay fills the header, opens row 0 with its nested list, and routes header
 * clicks to onItemClick. One selectedPosition, shared by all rows, records the row the user
 * opened, with -1 meaning none; bindDay and onItemClick both read and reset it. Each nested list
 * is a DroneInfoAdapter over the day's items, given the entry of extras at the same index when
 * there is one.
 */
package app.ui;

import app.weather.DailyDroneData;
import app.weather.KpData;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.log.DebugLog;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import com.pa.weatherapps.helpers.DrawableLoader;

public class DayListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList days;
    /**
     * Adapter position of the row whose nested list the user opened, or -1 for none; a single
     * value for the whole list, so at most one row is tracked as open.
     */
    private int selectedPosition = -1;
    /**
     * Optional per-day header entries, matched to days by index; bindHourlyList reads it only when
     * it is non-null and has an entry at that index.
     */
    private ArrayList extras;

    /**
     * Loads the header and row backgrounds that bindDay picks by day status.
     */
    private final DrawableLoader colorHelper;

    public DayListAdapter(Context context, ArrayList days) {
        this.context = context;
        this.days = days;
        colorHelper = new DrawableLoader(context);
    }

    // ================= ViewHolder =================
    public class DayListViewHolder extends RecyclerView.ViewHolder {
        private final TextView dayText;
        private final RecyclerView hourlyList;
        private final LinearLayout rowLayout;

        public DayListViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(ResourceIds.tv_day);
            hourlyList = itemView.findViewById(ResourceIds.rv_drone_values);
            rowLayout = itemView.findViewById(ResourceIds.ll_info);
        }

        // A negative position binds an empty list.
        private void bindHourlyList(int pos) {
            DebugLog.log("DroneDaysAdapter", "bindView", "droneDataArrayList:" + days.size());

            // A new layout manager and adapter are set on every call, so a recycled holder does
            // not keep the previous day's items.
            hourlyList.setLayoutManager(new LinearLayoutManager(context));

            DroneInfoAdapter adapter;
            if (pos < 0) {
                adapter = new DroneInfoAdapter(context, pos, new ArrayList<>());
            } else {
                // pos is also passed as the nested adapter's mode, so day 0 gets
                // DroneInfoAdapter's expanded layout and later days (and -1 for the empty list)
                // get the collapsible one.
                adapter = new DroneInfoAdapter(context, pos, ((DailyDroneData) days.get(pos)).getDronedata());
                if (extras != null && pos < extras.size()) {
                    adapter.setHeaderInfo((KpData) extras.get(pos));
                }
            }
            hourlyList.setAdapter(adapter);
        }
    }

    private void onItemClick(int position, DayListViewHolder holder, View view) {
        // The same row clicked again toggles its nested list: opening rebuilds it, and closing
        // binds an empty list so the hidden list holds no items.
        if (selectedPosition == position) {
            if (holder.hourlyList.getVisibility() == View.GONE) {
                holder.hourlyList.setVisibility(View.VISIBLE);

                holder.bindHourlyList(position);

                selectedPosition = position;
            } else {
                holder.bindHourlyList(-1);
                holder.hourlyList.setVisibility(View.GONE);
                selectedPosition = -1;
            }
        } else if (selectedPosition == -1) {
            // Nothing is open yet, so the clicked row opens and becomes the selected one.
            holder.hourlyList.setVisibility(View.VISIBLE);
            holder.bindHourlyList(position);
            selectedPosition = position;
        } else {
            // Switching to another row clears this holder's list, rebinds the old row and
            // clears selectedPosition.
            holder.bindHourlyList(-1);
            notifyItemChanged(selectedPosition);  // collapse previously expanded item
            selectedPosition = -1;
        }
    }

    public void bindDay(DayListViewHolder holder, int i) {
        // Position comes from the holder, not from i, and the click listener below captures it, so
        // clicks report the position of this bind.
        int pos = holder.getBindingAdapterPosition();
        DailyDroneData dailyForecast = (DailyDroneData) days.get(pos);
        holder.dayText.setText(dailyForecast.getDateStr());

        if (dailyForecast.getStatus()) {
            holder.dayText.setBackground(colorHelper.loadDrawable(DrawableRes.day_title_active));
            holder.rowLayout.setBackground(colorHelper.loadDrawable(DrawableRes.day_row_active));
        } else {
            holder.dayText.setBackground(colorHelper.loadDrawable(DrawableRes.day_title_inactive));
            holder.rowLayout.setBackground(colorHelper.loadDrawable(DrawableRes.day_row_inactive));
        }

        // The first day is shown open on every bind without touching selectedPosition. Any other
        // row that is the selected one, or any row when nothing is selected, is hidden and
        // selectedPosition reset to -1, so the notifyItemChanged in onItemClick closes the old row
        // when it rebinds it.
        if (pos == 0) {
            holder.hourlyList.setVisibility(View.VISIBLE);
            holder.bindHourlyList(pos);
        } else {
            if (selectedPosition == pos || selectedPosition == -1) {
                holder.hourlyList.setVisibility(View.GONE);
                selectedPosition = -1;
            }
        }

        DayListAdapter thisAdapter = this;
        holder.dayText.setOnClickListener(view -> thisAdapter.onItemClick(pos, holder, view));
    }

    @Override
    public DayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                LayoutRes.layout_drone_day,
                parent,
                false
        );
        return new DayListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        Log.e("DroneDaysAdaT1", "getItemCount:" + days.size());
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from onCreateViewHolder, which only creates DayListViewHolder, so the
        // cast holds.
        DayListViewHolder dailyForecastViewHolder = (DayListViewHolder) viewHolder;
        bindDay(dailyForecastViewHolder, i);
    }
}

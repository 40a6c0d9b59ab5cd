/*
 * Lists the hourly entries of one day. Each entry has a header with its date and summary, and a
 * block of six labelled values whose colours and backgrounds come from the entry. mode picks the
 * layout. With 0 the expanded layout is inflated and bindItem leaves the value block's visibility
 * alone; any other value gives the collapsible layout, where each bind hides every block except
 * the selected one. Header clicks go to toggleItem, which updates selectedPosition and asks for
 * the previously open entry to be rebound. setHeaderInfo replaces the header info and rebinds all
 * rows.
 */
package app.ui;

import app.weather.DroneData;
import app.weather.KpData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.log.DebugLog;
import app.res.ArrayRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import res.StringRes;

import java.util.ArrayList;

public class DroneInfoAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DroneAdpater123";
    private final int fixedZero = 0;
    private final int fixedZeroSecond = 0;

    private final Context context;
    /**
     * 0 selects the expanded layout. Any other value selects the collapsible one; DayListAdapter
     * passes a day index, or -1 for an empty list.
     */
    private final int mode;
    private final ArrayList items;

    /**
     * Starts as a header built from the header strings and colour with -1 as its number;
     * setHeaderInfo replaces it.
     */
    private KpData headerInfo;

    /**
     * Position of the entry whose value block is open, or -1 for none.
     */
    private int selectedPosition = -1;

    public DroneInfoAdapter(Context context, int mode, ArrayList items) {
        this.context = context;
        this.mode = mode;
        this.items = items;

        loadIntArray();

        headerInfo = new KpData(context.getResources().getString(StringRes.header_title), -1,
                context.getResources().getString(StringRes.header_subtitle), ContextCompat.getColor(context, ColorRes.header_text));
    }

    private int[] loadIntArray() {
        return context.getResources().getIntArray(ArrayRes.drone_values);
    }

    // ================= ViewHolder =================
    public static class DroneInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView pressureText;
        private final ConstraintLayout footerLayout;
        private final TextView temperatureText;
        private final TextView cloudText;
        private final TextView speedText;
        private final ConstraintLayout headerLayout;
        private final LinearLayout detailsLayout;
        private final TextView dateText;
        private final TextView sunsetText;
        private final TextView nameText;
        private final TextView sunriseText;
        private final TextView moonText;
        private final TextView visibilityText;
        private final TextView humidityText;
        private final TextView rainText;
        private final TextView uvText;

        public DroneInfoViewHolder(View itemView) {
            super(itemView);
            detailsLayout = itemView.findViewById(ResourceIds.ll_info);
            headerLayout = itemView.findViewById(ResourceIds.cl_title_bg);
            titleText = itemView.findViewById(ResourceIds.tv_summary);
            nameText = itemView.findViewById(ResourceIds.tv_name);
            // Views do not show what their names say: bindItem puts the titles in the tv_jm views
            // (dateText, sunriseText, rainText, uvText, cloudText, temperatureText) and the values
            // in the tv_jd views (sunsetText, moonText, visibilityText, humidityText, speedText,
            // pressureText).
            dateText = itemView.findViewById(ResourceIds.tv_jm_wind_value);
            sunriseText = itemView.findViewById(ResourceIds.tv_jm_jd_value);
            rainText = itemView.findViewById(ResourceIds.tv_jm_temp_value);
            uvText = itemView.findViewById(ResourceIds.tv_jm_rain_value);
            cloudText = itemView.findViewById(ResourceIds.tv_jm_sunrise_value);
            temperatureText = itemView.findViewById(ResourceIds.tv_jm_cloud_value);
            sunsetText = itemView.findViewById(ResourceIds.tv_jd_wind_value);
            moonText = itemView.findViewById(ResourceIds.tv_jd_jd_value);
            visibilityText = itemView.findViewById(ResourceIds.tv_jd_temp_value);
            humidityText = itemView.findViewById(ResourceIds.tv_jd_rain_value);
            speedText = itemView.findViewById(ResourceIds.tv_jd_sunrise_value);
            pressureText = itemView.findViewById(ResourceIds.tv_jd_cloud_value);
            footerLayout = itemView.findViewById(ResourceIds.cl_values);
        }
    }

    public void bindItem(DroneInfoViewHolder holder, int i) {
        // The entry is read at the holder's own position, which the header listener below also
        // captures for toggleItem.
        int pos = holder.getBindingAdapterPosition();
        DroneData data = (DroneData) items.get(pos);
        holder.nameText.setText(data.getDateStr());

        // Only the collapsible layout hides details; rows other than the selected one start
        // closed, and the selected row is shown open.
        if (mode != 0) {
            if (selectedPosition != pos) {
                holder.footerLayout.setVisibility(View.GONE);
            } else {
                holder.footerLayout.setVisibility(View.VISIBLE);
            }
        }

        DroneInfoAdapter thisAdapter = this;
        holder.headerLayout.setOnClickListener(view -> thisAdapter.toggleItem(pos, holder, view));

        holder.sunsetText.setText(String.valueOf(data.getTemperatureValue()));
        holder.visibilityText.setText(String.valueOf(data.getWindSpeedValue()));
        holder.humidityText.setText(String.valueOf(data.getWindGustValue()));
        holder.moonText.setText(String.valueOf(data.getVisibilityValue()));
        // The precipitation value is shown with a percent sign, so 40 is shown as 40%.
        String cloudValue = data.getPrecipitationValue() + "%";
        holder.speedText.setText(cloudValue);
        holder.pressureText.setText(String.valueOf(data.getKpValue()));

        holder.dateText.setText(data.getTemperatureTitle());
        holder.rainText.setText(data.getWindSpeedTitle());
        holder.uvText.setText(data.getWindGustTitle());
        holder.sunriseText.setText(data.getVisibilityTitle());
        holder.cloudText.setText(data.getPrecipitationTitle());
        holder.temperatureText.setText(data.getKpTitle());

        // Each title and its matching value take the same colour from the entry.
        holder.dateText.setTextColor(data.getTemperatureColor());
        holder.rainText.setTextColor(data.getWindSpeedColor());
        holder.uvText.setTextColor(data.getWindGustColor());
        holder.sunriseText.setTextColor(data.getVisibilityColor());
        holder.cloudText.setTextColor(data.getPrecipitationColor());
        holder.temperatureText.setTextColor(data.getKpColor());

        holder.sunsetText.setTextColor(data.getTemperatureColor());
        holder.visibilityText.setTextColor(data.getWindSpeedColor());
        holder.humidityText.setTextColor(data.getWindGustColor());
        holder.moonText.setTextColor(data.getVisibilityColor());
        holder.speedText.setTextColor(data.getPrecipitationColor());
        holder.pressureText.setTextColor(data.getKpColor());

        // Both backgrounds come from the entry, not from the layout.
        holder.detailsLayout.setBackground(data.getDrawableBg());
        holder.headerLayout.setBackground(data.getDrawableFly());

        holder.titleText.setText(data.getSummary());
    }

    private void toggleItem(int position, DroneInfoViewHolder holder, View view) {
        // Clicking the open entry's header toggles its block, and closing it clears the selection.
        if (selectedPosition == position) {
            DebugLog.log("DroneDaysAdapter", "onBindViewHolder", "If");
            if (holder.footerLayout.getVisibility() == View.GONE) {
                holder.footerLayout.setVisibility(View.VISIBLE);
                selectedPosition = position;
            } else {
                holder.footerLayout.setVisibility(View.GONE);
                selectedPosition = -1;
            }
        } else if (selectedPosition == -1) {
            // Nothing is open, so this entry opens and becomes selected.
            holder.footerLayout.setVisibility(View.VISIBLE);
            selectedPosition = position;
        } else {
            // The old entry's rebind runs after selectedPosition already points to this entry, so
            // in the collapsible layout bindItem hides the old block while this one opens.
            notifyItemChanged(selectedPosition);
            holder.footerLayout.setVisibility(View.VISIBLE);
            selectedPosition = position;
        }
    }

    @Override
    public DroneInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type comes from getItemViewType, which maps mode 0 to 0 and any other mode to
        // 1, so all rows of one adapter share one layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_drone_values_expended, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_drone_values, parent, false);
        }
        return new DroneInfoViewHolder(view);
    }

    public void setHeaderInfo(KpData info) {
        headerInfo = info;
        // All rows are rebound after the header changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        DebugLog.log(TAG, "getItemCount", "getItemCount:" + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mode == 0) return 0;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DroneInfoViewHolder dailyForecastViewHolder = (DroneInfoViewHolder) viewHolder;
        bindItem(dailyForecastViewHolder, i);
    }
}

package app.ui;

import app.res.LayoutRes;
import app.res.ResourceIds;
import app.weather.LocationSample;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pa.weatherapps.helpers.DateFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * An adapter that shows up to five days with their precipitation and humidity values
 *
 */
public class ForecastAdapter3 extends RecyclerView.Adapter {

    private final Context context;
    private final SimpleDateFormat dateFormat;

    private List dayForecasts;
    private List forecasts;


    /**
     * Constructor for the adapter.
     * <p>
     */
    public ForecastAdapter3(Context context, List forecasts, List dayForecasts) {
        this.context = context;
        this.forecasts = forecasts;
        this.dayForecasts = dayForecasts;
        dateFormat = DateFormats.shortDayFormat();
    }

    /**
     * Generate the view for each items
     *
     */
    @NonNull
    @Override
    public ForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.forecastDayItem, parent, false);
        ForecastViewHolder vh = new ForecastViewHolder(view);
        return vh;
    }

    public void updateForecasts(List forecasts, List dayForecasts) {
        this.forecasts = forecasts;
        this.dayForecasts = dayForecasts;
        notifyDataSetChanged();
    }

    /**
     * Set up the forecasts for this day
     *
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDay((ForecastViewHolder)holder, position);
    }

    /**
     * Populate item values
     *
     */
    public void bindDay(ForecastViewHolder vh, int position) {
        int pos = vh.getBindingAdapterPosition();
        //Get the forecasts for todays day
        if (dayForecasts == null) {
            ForecastViewHolder.getProgressBar(vh).setVisibility(View.VISIBLE);
            ForecastViewHolder.getDateView(vh).setVisibility(View.GONE);
            ForecastViewHolder.getPrecipView(vh).setVisibility(View.GONE);
            ForecastViewHolder.getHumidityView(vh).setVisibility(View.GONE);
            return;
        }
        LocationSample dayFc = (LocationSample)dayForecasts.get(pos);
        // A null entry is a single day not loaded yet and gets the same spinner state.
        if (dayFc == null) {
            ForecastViewHolder.getProgressBar(vh).setVisibility(View.VISIBLE);
            ForecastViewHolder.getDateView(vh).setVisibility(View.GONE);
            ForecastViewHolder.getPrecipView(vh).setVisibility(View.GONE);
            ForecastViewHolder.getHumidityView(vh).setVisibility(View.GONE);
            return;
        }
        // All four views are reset because recycled holders may still be in the loading state.
        ForecastViewHolder.getProgressBar(vh).setVisibility(View.GONE);
        ForecastViewHolder.getDateView(vh).setVisibility(View.VISIBLE);
        ForecastViewHolder.getPrecipView(vh).setVisibility(View.VISIBLE);
        ForecastViewHolder.getHumidityView(vh).setVisibility(View.VISIBLE);
        //Set the values
        Calendar cal = Calendar.getInstance();
        // The code is used as a day offset from today, so 0 is today and 2 is the day after
        // tomorrow.
        cal.add(Calendar.DATE, dayFc.getCode());
        String date = dateFormat.format(cal.getTime());
        ForecastViewHolder.getDateView(vh).setText(date);
        // Latitude holds the precipitation chance and longitude the humidity; 37.6 rounds to 38
        // and shows "38%".
        long precip = Math.round(dayFc.getLatitude());
        // Zero or negative values show "N/A", so a real 0% is not shown as a number.
        String precipString = precip > 0 ? precip+"%" : "N/A";
        ForecastViewHolder.getPrecipView(vh).setText(precipString);
        ForecastViewHolder.getPrecipView(vh).setBackgroundResource(dayFc.toLabelResource(dayFc.getLatitude()));
        long hum = Math.round(dayFc.getLongitude());
        String humString = hum > 0 ? hum+"%" : "N/A";
        ForecastViewHolder.getHumidityView(vh).setText(humString);
        ForecastViewHolder.getHumidityView(vh).setBackgroundResource(dayFc.toLabelResource(dayFc.getLongitude()));
    }

    /**
     * Get number of items
     *
     */
    @Override
    public int getItemCount() {
        // At most five days are shown even when more are supplied; while dayForecasts is
        // null a single item is shown so the loading spinner appears.
        if (dayForecasts == null) {
            return 1;
        }
        if (dayForecasts.size() >= 5) {
            return 5;
        }
        return dayForecasts.size();
    }

    /**
     * Each item in the recycler is defined by a view holder.
     * We get all the views from it and use it in onBind to populate the items
     */
    public static class ForecastViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateView;
        private final TextView precipView;
        private final TextView humidityView;
        private final ProgressBar progressBar;

        /**
         * Constructor for the view holder
         */
        public ForecastViewHolder(View itemView) {
            super(itemView);
            //assign views from itemView to viewholder variables
            this.dateView = itemView.findViewById(ResourceIds.forecastDate);
            this.precipView = itemView.findViewById(ResourceIds.precipitation);
            this.humidityView = itemView.findViewById(ResourceIds.humidity);
            this.progressBar = itemView.findViewById(ResourceIds.progressBar);
        }

        static TextView getDateView(ForecastViewHolder vh) {
            return vh.dateView;
        }

        static ProgressBar getProgressBar(ForecastViewHolder vh) {
            return vh.progressBar;
        }

        static TextView getPrecipView(ForecastViewHolder vh) {
            return vh.precipView;
        }

        static TextView getHumidityView(ForecastViewHolder vh) {
            return vh.humidityView;
        }
    }
}

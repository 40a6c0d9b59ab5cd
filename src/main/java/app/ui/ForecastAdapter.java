/*
 * Binds a list of WeatherDetail forecasts to RecyclerView rows, one row per forecast, each with a
 * date, six labelled value views, a score, an icon and a description. onCreateViewHolder inflates
 * the row layout, and its holder caches the child views. onBindViewHolder hands the holder to
 * bindForecast, which reaches every view through the holder's static accessors and fills it from
 * the forecast at the holder's binding position. The icon is fetched remotely with Glide from a
 * URL built from the forecast's icon code.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.view.WeekParameterView;

import java.util.ArrayList;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.weather.WeatherDetail;

public class ForecastAdapter extends RecyclerView.Adapter {

    /**
     * Non-static inner class; its constructor reads the adapter's context field when colouring the
     * description text.
     */
    class ForecastViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private WeekParameterView temperatureView;
        private WeekParameterView rainView;
        private WeekParameterView windView;
        private WeekParameterView uvView;
        private WeekParameterView humidityView;
        private WeekParameterView pressureView;
        private ImageView iconView;
        private TextView scoreView;
        private TextView descriptionView;

        ForecastViewHolder(View itemView) {
            super(itemView);
            try {
                itemView.findViewById(ResourceIds.forecast_container);
                dateView = itemView.findViewById(ResourceIds.forecast_date);
                descriptionView = itemView.findViewById(ResourceIds.forecast_description);
                scoreView = itemView.findViewById(ResourceIds.forecast_score);
                iconView = itemView.findViewById(ResourceIds.forecast_icon);
                // Needs descriptionView found just above. Only IndexOutOfBoundsException is
                // caught, so a NullPointerException from a layout without that id reaches
                // onCreateViewHolder.
                descriptionView.setTextColor(ColorPrefs.getPrimaryColor(context));
                temperatureView = itemView.findViewById(ResourceIds.forecast_temperature);
                rainView = itemView.findViewById(ResourceIds.forecast_rain);
                windView = itemView.findViewById(ResourceIds.forecast_wind);
                uvView = itemView.findViewById(ResourceIds.forecast_uv);
                humidityView = itemView.findViewById(ResourceIds.forecast_humidity);
                pressureView = itemView.findViewById(ResourceIds.forecast_pressure);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * Static accessors take the holder explicitly; bindForecast reaches every child view
         * through them.
         */
        static WeekParameterView getUvView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.uvView;
        }

        static TextView getDescriptionView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.descriptionView;
        }

        static TextView getScoreView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.scoreView;
        }

        static WeekParameterView getRainView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.rainView;
        }

        static WeekParameterView getHumidityView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.humidityView;
        }

        static WeekParameterView getPressureView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.pressureView;
        }

        static WeekParameterView getTemperatureView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.temperatureView;
        }

        static TextView getDateView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.dateView;
        }

        static ImageView getIconView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.iconView;
        }

        static WeekParameterView getWindView(ForecastViewHolder forecastViewHolder) {
            return forecastViewHolder.windView;
        }
    }

    /**
     * Lowercases the whole string, splits on single spaces and uppercases the first letter of each
     * non-empty piece. Empty pieces from repeated spaces add nothing, so "light  RAIN" becomes
     * "Light Rain". A leading space survives, because the word after it still gets a separating
     * space: " rain" gives " Rain". Empty input returns an empty string, and null throws.
     */
    public static String capitalizeWords(String value) {
        String[] words = value.toLowerCase().split(" ");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0 && !word.isEmpty()) {
                out.append(" ");
            }
            if (!word.isEmpty()) {
                out.append(word.substring(0, 1).toUpperCase()).append(word.substring(1));
            }
        }
        return out.toString();
    }

    /**
     * Raw list holding WeatherDetail items. The constructor keeps the caller's list reference, so
     * later changes to that list need matching notify calls.
     */
    private final ArrayList forecasts;
    private final Context context;

    public ForecastAdapter(Context ctx, ArrayList forecastArrayList) {
        context = ctx;
        forecasts = forecastArrayList;
    }

    /**
     * Plain concatenation: icon code "x1" yields a URL ending in "/img/wn/x1.png".
     */
    private String buildIconUrl(String iconCode){
        return "https://openweathermap.org/img/wn/"+ iconCode +".png";
    }

    /**
     * Reads the item at getBindingAdapterPosition rather than at the position argument, which is
     * left unused.
     */
    public void bindForecast(ForecastViewHolder holder, int position) {
        WeatherDetail forecast = (WeatherDetail) forecasts.get(holder.getBindingAdapterPosition());

        ForecastViewHolder.getDateView(holder).setText(forecast.getTime());

        // The maximum comes first, so a max of 25 and a min of 18 reads "25 / 18".
        String text = forecast.getTemperatureMax()+" / "+forecast.getTemperatureMin();
        String title = context.getResources().getString(ResourceIds2.temperature_title);
        ForecastViewHolder.getTemperatureView(holder).setValues(text,
                forecast.getTemperatureIcon(),title, ColorRes.temperature_color);

        String pop = forecast.getPrecipitationChance();
        title = context.getResources().getString(ResourceIds2.rain_title);
        // Rows other than temperature and wind pass an empty string as the second setValues
        // argument. Those two rows fill it with the temperature icon and the wind direction.
        ForecastViewHolder.getRainView(holder).setValues(pop,"",title, ColorRes.rain_color);

        String humid = forecast.getSunRiseTime();
        title = context.getResources().getString(ResourceIds2.humidity_title);
        ForecastViewHolder.getHumidityView(holder).setValues(humid,"",title, ColorRes.humidity_color);

        text = forecast.getWindSpeed();
        title = context.getResources().getString(ResourceIds2.wind_title);
        ForecastViewHolder.getWindView(holder).setValues(text,forecast.getWindDirection()
                , title, ColorRes.wind_color);

        text = forecast.getCloudValue();
        title = context.getResources().getString(ResourceIds2.uv_title);
        ForecastViewHolder.getUvView(holder).setValues(text ,"",title, ColorRes.uv_color);

        text = forecast.getSunSetTime();
        title = context.getResources().getString(ResourceIds2.pressure_title);
        ForecastViewHolder.getPressureView(holder).setValues(text ,"",title, ColorRes.pressure_color);

        text = "Fotoscore : "+forecast.getFotoscore();
        ForecastViewHolder.getScoreView(holder).setText(text);
        // The score color comes from the forecast itself, not from the theme.
        ForecastViewHolder.getScoreView(holder).setTextColor(forecast.getFotoscoreColor());

        // Any exception raised while starting the Glide request is ignored, so a recycled row can
        // keep the icon it showed before. The image is scaled to 40 by 40 pixels and loads
        // asynchronously, after binding returns.
        try {
            Glide.with(context).load(buildIconUrl(forecast.getWeatherIcon())).apply(new RequestOptions().override(40, 40)).into(ForecastViewHolder.getIconView(holder));
        } catch (Exception e) {
            //do nothing
        }
        // A null description would throw inside capitalizeWords.
        text = capitalizeWords(forecast.getDescription());
        ForecastViewHolder.getDescriptionView(holder).setText(text);
    }

    @NonNull
    @Override
    public ForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType){
        // attachToRoot is false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.forecast_item, parent, false);
        return new ForecastViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns ForecastViewHolder.
        bindForecast((ForecastViewHolder)viewHolder, i);
    }
}

/*
 * Draws the info window for a weather map marker as a single TextView. getView inflates the
 * layout. fillView reads the marker's KeyValue data, turns its value into a whole-number
 * temperature with a degree sign, and shows the drawable named by its key to the left of the text.
 */
package app.ui;

import app.res.LayoutRes;
import app.weather.KeyValue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aerisweather.aeris.maps.AerisMarkerWindow;
import com.aerisweather.aeris.util.FileUtil;
import com.aerisweather.aeris.util.WeatherUtil;
import com.google.android.gms.maps.model.Marker;
import com.pa.weatherapps.helpers.WeatherUtilities;

public class MarkerInfoWindow extends AerisMarkerWindow {

    private final LayoutInflater inflater;
    private final Context context;
    public MarkerInfoWindow(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView() {
        return inflater.inflate(LayoutRes.markerInfoWindow, null);
    }

    @Override
    public void fillView(View view, Marker marker) {
        TextView tv = (TextView) view;
        KeyValue data = (KeyValue) getData(marker);
        // The value must be a numeric string; otherwise Double.parseDouble throws
        // NumberFormatException.
        double temp = Double.parseDouble(data.value);

        int integerTemp = WeatherUtilities.getTemperatureInt(context, temp);
        tv.setText(WeatherUtil.appendDegree(integerTemp));
        tv.setCompoundDrawablesWithIntrinsicBounds(FileUtil.getDrawableByName(data.key, context), 0, 0, 0);
    }

    @Override
    public void onInfoWindowPressed(Marker marker) {
    }
}

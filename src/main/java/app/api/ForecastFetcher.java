/*
 * Asks a weather forecast service, through Retrofit, for the forecast at one location and time and
 * hands the outcome to a caller-supplied callback. Latitude, longitude and time are packed by
 * DSUtilities into one location argument, query arguments are built around the device language,
 * and the call is enqueued so the answer arrives later. A 200 response passes its parsed body to
 * onForecast; other statuses and transport failures go to onError.
 */
package app.api;

import com.google.android.gms.maps.model.LatLng;
import com.pa.paforecast.DSUtilities;
import com.pa.paforecast.model.MyForecast;
import com.pa.paforecast.network.DSApiClient;
import com.pa.paforecast.network.DSApis;

import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.log.DebugLog;

public abstract class ForecastFetcher {
    public interface ForecastCallback{
        void onForecast(MyForecast forecast);
        void onError(String errorMessage);
    }

    public static void fetchForecast(LatLng location, long time, ForecastCallback callback) {

        String key = "YOUR_DARK_SKY_API_KEY";// Dark Sky secret key
        // The latitude, longitude and time are combined into the single location string that
        // getForecast takes.
        String thesLocation = DSUtilities.getLocationAsString(location.latitude, location.longitude, time);

        // Two-letter language code of the default locale, such as "en", passed on into the query
        // arguments.
        String apiLanguage = Locale.getDefault().getLanguage();

        Map<String, String> queryArguments = DSUtilities.getQueryArguments(apiLanguage, "", false);


        DSApis api = DSApiClient.getForecastRequest().create(DSApis.class);
        Call<MyForecast> call = api.getForecast(key, thesLocation, queryArguments);

        // Asynchrone Anfrage
        String tag = "DSApiCall";

        // call.request() exposes the full request URL, query arguments included, before the call
        // is sent.
        DebugLog.log(tag, "getDSTimeMachineResponse", "DS_URL: " + call.request().url());

        // enqueue sends the request without blocking the caller; for one call Retrofit invokes
        // exactly one of onResponse or onFailure.
        call.enqueue(new Callback<MyForecast>() {
            @Override
            public void onResponse(Call<MyForecast> call, Response<MyForecast> response) {

                // Only a 200 status reaches onForecast; any other status reports an error.
                int statusCode = response.code();
                //  response.body() have your JSON in pojo, everything is ready
                if (statusCode == 200) {
                    callback.onForecast(response.body());
                } else {
                    // Other success codes also end here, so a 204 reaches the caller only as "HTTP
                    // 204", never through onForecast.
                    callback.onError("HTTP " + statusCode);
                }
            }

            @Override
            public void onFailure(Call<MyForecast> call, Throwable t) {
                DebugLog.log (tag, "getDSTimeMachineResponse", "onFailure" + t.getMessage());

                // Throwable.getMessage() can be null, so onError may receive null here.
                callback.onError(t.getMessage());
            }
        });

}

}

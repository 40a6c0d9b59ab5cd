/*
 * Fetches today's twilight times for a point and turns them into a DateRange. getTwilightData
 * builds Retrofit on each call, asks for unformatted times, and Retrofit posts the callbacks to
 * the main looper. A null body, null results or a status other than "OK" ends in onError; the two
 * ISO times are then parsed, and a parse failure also ends in onError.
 */
package app.api;

import app.map.DateRange;
import app.weather.LPMTwilight;

import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Today's astronomical twilight for a point, from the twilight service (host from the
 * "api.base.url" system property at each call). The night runs from the evening's twilight end
 * (startDate) to the morning's twilight begin (endDate); the listener is called on the UI thread.
 */
public class LpmTwilightApi {

    public interface LpmListener {
        void onInfoReceived(DateRange dateRange);

        void onError(String error);
    }

    private interface TwilightService {
        /**
         * The relative path "json" resolves against the base URL.
         */
        @GET("json")
        Call<LPMTwilight> getTwilight(@Query("lat") double lat, @Query("lng") double lng, @Query("formatted") int formatted);
    }

    private final double longitude;
    private final double latitude;
    private final LpmListener listener;

    public LpmTwilightApi(double longitude, double latitude, LpmListener listener) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.listener = listener;
    }

    public void getTwilightData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.sunrise-sunset.org/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        // formatted=0 asks for ISO 8601 times with an offset, the form that parse expects.
        retrofit.create(TwilightService.class).getTwilight(latitude, longitude, 0).enqueue(new Callback<LPMTwilight>() {
            @Override
            public void onResponse(Call<LPMTwilight> call, Response<LPMTwilight> response) {
                LPMTwilight twilight = response.body();
                if (twilight == null || twilight.getResults() == null || !"OK".equals(twilight.getStatus())) {
                    listener.onError("twilight: HTTP " + response.code());
                    return;
                }
                try {
                    DateRange dateRange = new DateRange();
                    dateRange.startDate = parse(twilight.getResults().getAstronomicalTwilightEnd());
                    dateRange.endDate = parse(twilight.getResults().getAstronomicalTwilightBegin());
                    listener.onInfoReceived(dateRange);
                } catch (ParseException e) {
                    listener.onError("twilight: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<LPMTwilight> call, Throwable t) {
                listener.onError("twilight: " + t.getMessage());
            }
        });
    }

    /**
     * A null time becomes a null Date; a new SimpleDateFormat is made on every call, and its XXX
     * pattern accepts "Z" or an offset such as "+00:00".
     */
    private static Date parse(String time) throws ParseException {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time);
    }
}

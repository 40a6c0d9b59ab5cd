/*
 * Requests one photoset from the Flickr REST API with OkHttp and delivers the parsed result
 * through the listener. getInspirePortfolio builds the URL from the system property or
 * FLICKR_API_URL and enqueues the call on a new client. The body is read and parsed on OkHttp's
 * background thread, and every listener call is posted to uiHandler. Success needs a 2xx response,
 * stat "ok" and a photoset.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pa.weatherapps.inspire.PhotosetResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the photos of one Flickr photoset (flickr.photosets.getPhotos with the large and medium
 * image URLs and descriptions); the listener is called on the UI thread.
 */
public class InspirePortfolioApi {

    public interface InspireListener {
        void onError(String message);

        void onSuccess(PhotosetResult result);
    }

    private static final String FLICKR_API_URL = "https://api.flickr.com/";
    private static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
    private static final String FLICKR_USER_ID = "YOUR_FLICKR_USER_ID";

    private final String photosetId;
    private final InspireListener listener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public InspirePortfolioApi(String photosetId, InspireListener listener) {
        this.photosetId = photosetId;
        this.listener = listener;
    }

    public void getInspirePortfolio() {
        // HttpUrl.get throws IllegalArgumentException if the base URL does not parse.
        HttpUrl url = HttpUrl.get(System.getProperty("api.base.url", FLICKR_API_URL)).newBuilder()
                .addPathSegments("services/rest/")
                .addQueryParameter("method", "flickr.photosets.getPhotos")
                .addQueryParameter("api_key", FLICKR_API_KEY)
                .addQueryParameter("photoset_id", photosetId)
                .addQueryParameter("user_id", FLICKR_USER_ID)
                .addQueryParameter("format", "json")
                .addQueryParameter("extras", "url_l,url_m,description")
                .addQueryParameter("nojsoncallback", "1")
                .build();

        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null message into the text "null".
                uiHandler.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and it is read here, off the main thread, before
                // anything is posted.
                String body = response.body() != null ? response.body().string() : "";
                // A non-2xx response is not parsed, so it always reaches onError together with its
                // code and body.
                PhotosetResult result = response.isSuccessful() ? new Gson().fromJson(body, PhotosetResult.class) : null;
                // Flickr answers failures with stat "fail" and a message.
                if (result == null || !"ok".equals(result.getStat()) || result.getPhotoset() == null) {
                    uiHandler.post(() -> listener.onError("HTTP " + response.code() + " " + body));
                } else {
                    uiHandler.post(() -> listener.onSuccess(result));
                }
            }
        });
    }
}

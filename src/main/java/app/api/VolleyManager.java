package app.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder for one Volley request queue.
 */
public class VolleyManager {

    private static VolleyManager instance;
    private RequestQueue requestQueue;
    private final Context appContext;

    // pass the application context, rather than a
    // limited Activity context,  to prevent memory leak.


    private VolleyManager(Context context) {
        // The first caller's context is kept for the life of the process.
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument.
     */
    public synchronized static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }


    public <T> void addToRequestQueue(Request<T> req) {
        // Requests are dropped silently if no queue exists.
        if (requestQueue != null) {
            requestQueue.add(req);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}

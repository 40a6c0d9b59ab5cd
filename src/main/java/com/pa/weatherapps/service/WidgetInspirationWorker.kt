/*
 * Refreshes every placed inspiration widget with a randomly picked photo from a fixed photo set,
 * then arranges the next run. doWork checks for widgets, premium status and network. It then
 * either writes a message straight to the widgets, or starts a Volley request whose callbacks pass
 * through loadImage into updateWidgets. The companion flag fetching is raised before the request
 * and lowered only in scheduleNext, so doWork keeps the worker thread busy until that asynchronous
 * chain finishes. scheduleNext reads periodic and delayMillis, which each path sets beforehand, to
 * choose between re-arming and cancelling the alarm.
 */
package com.pa.weatherapps.service

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.Html
import android.util.Log
import android.widget.RemoteViews
import androidx.core.text.HtmlCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.api.VolleyManager
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.ResourceIds2
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.pa.weatherapps.core.utils.GlobalValues
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.widget.WidgetInspiration
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import location.ImageLoader2
import org.json.JSONException

class WidgetInspirationWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    companion object {
        private const val TAG = "WidgetInspWorker1"
        /**
         * Shared by all worker instances through the companion object; JvmField exposes it to Java
         * callers as a plain static field.
         */
        @JvmField
        var fetching = AtomicBoolean(false)
        const val ACTION_UPDATE_WIDGET = "com.pa.weatherapps.ACTION_DATA_UPDATED_INSPIRATION"
    }

    /**
     * Read once when the worker is built, so every update in this run goes to exactly these ids.
     */
    private val widgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, WidgetInspiration::class.java))
    /**
     * Delay handed to the alarm by scheduleNext; it stays 0 on the paths that end by cancelling
     * the alarm.
     */
    private var delayMillis = 0L
    /**
     * Index of the last chosen photo, used to avoid showing the same one twice in a row; a new
     * worker instance starts it at 0.
     */
    private var lastIndex = 0
    private var noImages = false
    /**
     * Stays false on the no-widget and free paths, so scheduleNext cancels the alarm there instead
     * of re-arming it.
     */
    private var periodic = false

    override fun doWork(): Result {
        Log.d(TAG, "WidgetInspWorker1${widgetIds.size}")

        // With no widgets, periodic is still false, so scheduleNext cancels the alarm and the
        // chain stops until some broadcast enqueues a new run.
        if (widgetIds.isEmpty()) {
            scheduleNext()
            return Result.success()
        }

        // Skip if not premium
        if (!WeatherUtilities.isPremium(appContext)) {
            Log.d(TAG, "doWork:freeversion")
            // Shows the free-version message and cancels the alarm; fetching was never raised and
            // the method returns before the polling loop.
            scheduleNext(); showWidgetMessage(widgetIds, appContext.resources.getString(ResourceIds2.inspirationFreeVersion), ""); return Result.success()
        }
        // Set before either branch, so both the offline retry and every fetch outcome re-arm the
        // alarm rather than cancel it.
        periodic = true;
        if (!WeatherUtilities.isNetworkAvailable(appContext)) {
            // Retry after 15 minutes when offline; the success path
            // in fetchPhotos uses 12 hours instead.
            delayMillis = GlobalValues.WIDGET_INTERNET_RETRY_INTERVAL;
            // scheduleNext lowers fetching here, so the loop below exits at once on the offline
            // path.
            showWidgetMessage(widgetIds, appContext.resources.getString(ResourceIds2.noNetworkConnection), ""); scheduleNext()
        } else {
            // The flag must be raised before fetchPhotos queues the request; otherwise the loop
            // could read false and return before any callback has run.
            fetching.set(true); fetchPhotos()
        }
        // Block until the asynchronous fetch has updated the widgets
        while (fetching.get()) {
            // Polls twice a second; the only way out is scheduleNext lowering the flag, which
            // happens at the end of updateWidgets.
            Thread.sleep(500)
        }
        return Result.success()
    }

    /**
     * Ends a run: lowers the shared flag to release doWork, then re-arms the alarm after
     * delayMillis or cancels it, depending on periodic.
     */
    private fun scheduleNext() {
        Log.e(TAG, TAG + periodic)
        fetching.set(false)
        if (periodic) {
            ServicesAlarmBroadcastReceiverT.scheduleAlarm(appContext, delayMillis, false)
        } else {
            ServicesAlarmBroadcastReceiverT.cancelAlarm(appContext)
        }
    }

    private fun fetchPhotos() {
        Log.d(TAG, "getPhotos")
        // Default delay of 12 hours, 43,200,000 ms, set before the request so the failure paths
        // can overwrite it.
        delayMillis = 12 * 60 * 60 * 1000L
        val url =
            "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157665672758068&user_id=YOUR_FLICKR_USER_ID&format=json&extras=url_l%2C+url_m%2C+description&nojsoncallback=1"

        // The success listener picks a photo and hands it to loadImage. The error listener and the
        // JSON catch go straight to updateWidgets with a message and no bitmap, so the failure
        // paths still reach scheduleNext.
        val request = JsonObjectRequest(Request.Method.GET, url, null, { response ->
            try {
                val photosetObj = response.getJSONObject("photoset");
                val photoArray = photosetObj.getJSONArray("photo")
                var index = if (photoArray.length() > 0) {
                    noImages = false;
                    if (photoArray.length() > 1) {
                        var random: Int
                        // Redraws until the pick differs from lastIndex. With 5 photos and
                        // lastIndex 2, a roll of 2 is discarded and rolled again; with two or more
                        // photos another index exists, so the loop ends.
                        do {
                            random = Random().nextInt(photoArray.length())
                        } while (lastIndex == random)
                        random
                    } else {
                        0
                    }
                } else {
                    // An empty array leaves index at 0 but sets noImages, so nothing is read from
                    // it.
                    noImages = true; 0
                }
                if (!noImages) {
                    lastIndex = index
                    // The title, url_m and description all come from the same entry; a missing key
                    // throws JSONException and lands in the catch below.
                    val title = photoArray.getJSONObject(lastIndex).getString("title")
                    val imageUrl = photoArray.getJSONObject(lastIndex).getString("url_m")
                    val description =
                        photoArray.getJSONObject(lastIndex).getJSONObject("description")
                            .getString("_content")
                    loadImage(imageUrl, title, description)
                } else {
                    // An empty photo array or a parse or request failure retries after 30 minutes
                    // rather than the 12-hour default.
                    delayMillis = GlobalValues.WIDGET_API_ISSUE_RETRY_INTERVAL; updateWidgets("No Images", null, "")
                }
            } catch (e: JSONException) {
                e.localizedMessage?.let { Log.d(TAG, it) }
                delayMillis = GlobalValues.WIDGET_API_ISSUE_RETRY_INTERVAL; updateWidgets("API-Error", null, "")
            }
        }, { error ->
            Log.e(TAG, "getPhotos():error" + error.message)
            delayMillis = GlobalValues.WIDGET_API_ISSUE_RETRY_INTERVAL
            updateWidgets("API-Error", null, "Desc:" + error.message)
        })
        VolleyManager.getInstance(appContext).addToRequestQueue(request)
    }

    /**
     * The callback forwards the bitmap, which may be null, together with the title and description
     * to updateWidgets.
     */
    private fun loadImage(imageUrl: String, title: String, description: String) {
        Log.d(TAG, "getImageBitMap" + imageUrl)
        val loader = location.ImageLoader2(appContext, imageUrl, object : location.ImageLoader2.BitmapCallback {
            override fun onBitmap(bitmap: Bitmap?) {
                Log.d(TAG, "getImageBitMap:bitmap:" + bitmap)
                updateWidgets(title, bitmap, description)
            }
        })
        loader.load()
    }

    /**
     * Builds one RemoteViews per widget id and pushes it, then calls scheduleNext, which is what
     * lets doWork return.
     */
    private fun updateWidgets(title: String?, imageBitmap: Bitmap?, description: String) {
        Log.d(TAG, "updateCurrentWeatherWidgets:title:" + title)
        Log.d(TAG, "updateCurrentWeatherWidgets:imageBitmap:" + imageBitmap)
        Log.d(TAG, "updateCurrentWeatherWidgets:description:" + description)


        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        // The bitmap size picks the layout: 640 by 480 gives landscape, while 480 by 640 or a null
        // bitmap (0 by 0) gives portrait.
        val screenWidth = imageBitmap?.getWidth() ?: 0
        val screenHeight = imageBitmap?.getHeight() ?: 0

        for (widgetId in widgetIds) {
            val views = when (screenWidth > screenHeight) {
                true -> RemoteViews(appContext.packageName, LayoutRes.widgetInspirationLandscape)
                else -> RemoteViews(appContext.packageName, LayoutRes.widgetInspirationPortrait)
            }

            val mainActivityIntent = Intent(appContext, MainActivity::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT makes all widgets share one PendingIntent
            // that opens MainActivity.
            val pendingIntent = PendingIntent.getActivity(appContext, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(ResourceIds.inspirationRoot, pendingIntent)
            views.setTextViewText(ResourceIds.inspirationTitle, title)

            // From API 24 the Spanned result keeps the HTML styling; the older branch converts to
            // a plain String and drops it.
            val htmlText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
                else HtmlCompat.fromHtml(description, 0).toString()

            views.setTextViewText(ResourceIds.inspirationDescription, htmlText)
            if (imageBitmap != null) {
                views.setImageViewBitmap(ResourceIds.inspirationImage, imageBitmap)
            }
            appWidgetManager.updateAppWidget(widgetId, views)
        }
        scheduleNext()
    }

    /**
     * Always uses the portrait layout and sets no image; unlike updateWidgets it does not call
     * scheduleNext, so callers must.
     */
    private fun showWidgetMessage(inspirationWidgetIds: IntArray, title: String, description: String) {
        for (widgetId in inspirationWidgetIds) {
            val views = RemoteViews(applicationContext.packageName, LayoutRes.widgetInspirationPortrait)
            val mainActivityIntent = Intent(appContext, MainActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(appContext, 0, mainActivityIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(ResourceIds.inspirationRoot, pendingIntent)
            views.setTextViewText(ResourceIds.inspirationTitle, title)
            views.setTextViewText(ResourceIds.inspirationDescription, description)
            AppWidgetManager.getInstance(applicationContext).updateAppWidget(widgetId, views)
        }
    }
}

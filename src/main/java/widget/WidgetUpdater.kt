/*
 * Draws the free-tier view on every placed instance of four home-screen widget providers. Current
 * weather, minutely forecast and sun quality show the upgrade layout, hide their content and open
 * UpgradeActivity on tap. The inspiration widget shows a fixed quote that opens MainActivity, and
 * its update then cancels the services alarm. The only state is the AppWidgetManager taken at
 * construction. updateAllWidgets runs the four updates in turn, and none of them needs another to
 * run first.
 */
package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import app.drawable.DrawableIds
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.StringRes
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.upgrade.UpgradeActivity
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetInspiration
import com.pa.weatherapps.widget.WidgetMinutelyForecast

class WidgetUpdater(private val context: Context) {

    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

    private fun updateInspirationWidgets() {
        val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                WidgetInspiration::class.java
            )
        )
        // With no placed widgets the array is empty and the loop does nothing, but the alarm below
        // is still cancelled.
        for (i in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, LayoutRes.widget_inspiration)
            val mainIntent = Intent(context, MainActivity::class.java)
            // Request code 0 and the same Intent give one shared PendingIntent for all instances.
            // FLAG_UPDATE_CURRENT updates that existing one instead of creating another, and
            // FLAG_IMMUTABLE stops the receiver from altering it.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                context, 0,
                mainIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(ResourceIds.inspiration_layout, pendingIntent)
            val quote = context.resources.getString(StringRes.inspiration_free_text)
            remoteViews.setTextViewText(ResourceIds.quote_text, quote)
            // The caption is set to empty, so only the quote text shows.
            remoteViews.setTextViewText(ResourceIds.quote_caption, "")
            // This fetches the manager again instead of using the field, but both come from the
            // same context.
            AppWidgetManager.getInstance(context).updateAppWidget(i, remoteViews)
        }
        // Runs once after the loop, whether or not any inspiration widget exists.
        ServicesAlarmBroadcastReceiverT.cancelAlarm(context)
    }

    fun updateCurrentWeatherWidgets() {
        // Logs at error level under the tag "FreeWidH1" every time the method runs.
        Log.e("FreeWidH1", "currentWeatherFreeWidget")
        val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                WidgetCurrentWeather::class.java
            )
        )
        for (widgetId in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, LayoutRes.widget_current_weather_free)
            val upgradeIntent = Intent(context, UpgradeActivity::class.java)
            val upgradePendingIntent: PendingIntent = PendingIntent.getActivity(
                context,
                0,
                upgradeIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Here the whole current_weather_layout takes the tap, while the minutely and sun
            // quality widgets bind it only to upgrade_layout.
            remoteViews.setOnClickPendingIntent(ResourceIds.current_weather_layout, upgradePendingIntent)
            remoteViews.setViewVisibility(ResourceIds.upgrade_layout, View.VISIBLE)
            // GONE removes the content from the layout entirely, so the visible upgrade_layout
            // takes its space.
            remoteViews.setViewVisibility(ResourceIds.content_layout, View.GONE)
            // Only this widget also replaces its background image with the free-widget drawable.
            remoteViews.setImageViewResource(ResourceIds.background_image, DrawableIds.free_widget_image)
            appWidgetManager.updateAppWidget(widgetId, remoteViews)
        }
    }

    /**
     * Runs the updates in this order: current weather, minutely, sun quality, then inspiration.
     * The inspiration update runs last and also cancels the alarm.
     */
    fun updateAllWidgets() {
        updateCurrentWeatherWidgets()
        updateMinutelyForecastWidgets()
        updateSunQualityWidgets()
        updateInspirationWidgets()
    }

    fun updateMinutelyForecastWidgets() {
        Log.e("FreeWidH1", "minutelyForecastFreeWidget")
        val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                WidgetMinutelyForecast::class.java
            )
        )
        for (widgetId in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, LayoutRes.widget_minutely_forecast_free)
            val upgradeIntent = Intent(context, UpgradeActivity::class.java)
            val upgradePendingIntent = PendingIntent.getActivity(
                context,
                0,
                upgradeIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(ResourceIds.upgrade_layout, upgradePendingIntent)
            remoteViews.setViewVisibility(ResourceIds.upgrade_layout, View.VISIBLE)
            // This layout hides minutely_content_layout, not the content_layout that the other two
            // upgrade widgets hide.
            remoteViews.setViewVisibility(ResourceIds.minutely_content_layout, View.GONE)
            appWidgetManager.updateAppWidget(widgetId, remoteViews)
        }
    }

    fun updateSunQualityWidgets() {
        Log.e("FreeWidH1", "sunQualityFreeWidget")
        val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
            ComponentName(
                context,
                SunQualityWidget::class.java
            )
        )
        for (widgetId in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, LayoutRes.widget_sun_quality_free)
            val upgradeIntent = Intent(context, UpgradeActivity::class.java)
            val upgradePendingIntent = PendingIntent.getActivity(
                context,
                0,
                upgradeIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            remoteViews.setOnClickPendingIntent(ResourceIds.upgrade_layout, upgradePendingIntent)
            remoteViews.setViewVisibility(ResourceIds.upgrade_layout, View.VISIBLE)
            // Hides the same content_layout id as the current weather widget, but inside the sun
            // quality layout.
            remoteViews.setViewVisibility(ResourceIds.content_layout, View.GONE)
            appWidgetManager.updateAppWidget(widgetId, remoteViews)
        }
    }
}

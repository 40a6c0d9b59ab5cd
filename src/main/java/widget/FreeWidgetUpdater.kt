/*
 * Swaps every placed widget of one chosen kind to a layout that shows the given message and hides
 * its normal content. updateWidgetsForCode maps a code to one private updater. That updater asks
 * the shared AppWidgetManager for the provider's widget ids, builds a fresh RemoteViews for each
 * id and pushes it. Every updated widget opens MainActivity when its tap target is pressed. No
 * state changes between calls, so calls can repeat in any order.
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
import app.res.LayoutRes
import app.res.ResourceIds
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast
import drawables.DrawableIds

class FreeWidgetUpdater(private val context: Context, private val permissionMsg: String) {
    
    /**
     * Fetched once at construction and shared by all three updaters.
     */
    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    
    companion object {

    }

    private fun updateCurrentWeatherWidgets() {
        Log.e("FreeWidH1","currentWeatherFreeWidget")
        // When no widget of this provider is placed, the id array is empty, the loop is skipped
        // and nothing is updated.
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetCurrentWeather::class.java))
        for (appWidgetId in widgetIds) {
            val views = RemoteViews(context.packageName,LayoutRes.widgetCurrentWeather)
            val intent = Intent(context, MainActivity::class.java)
            // The same request code 0 and intent are used for every id, so FLAG_UPDATE_CURRENT
            // makes them share one PendingIntent; a mutability flag must be given on Android 12
            // and later.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Here the whole root is the tap target, while the other two updaters attach the click
            // to the message view only.
            views.setOnClickPendingIntent(ResourceIds.widgetRoot, pendingIntent)
            views.setViewVisibility(ResourceIds.permissionMessage, View.VISIBLE)
            views.setTextViewText(ResourceIds.permissionMessage, permissionMsg)

            views.setViewVisibility(ResourceIds.widgetContent, View.GONE)
            views.setImageViewResource(ResourceIds.widgetIcon, DrawableIds.freeWidgetImage)
            // updateAppWidget replaces the widget's full view set, so views not touched here fall
            // back to the layout's defaults.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    private fun updateMinutelyForecastWidgets() {
        Log.e("FreeWidH1","minutelyForecastFreeWidget")
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetMinutelyForecast::class.java))
        for (appWidgetId in widgetIds) {
            val views = RemoteViews(context.packageName,LayoutRes.widgetMinutelyForecast)
            val intent = Intent(context, MainActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(ResourceIds.permissionMessage, pendingIntent)
            views.setTextViewText(ResourceIds.permissionMessage, permissionMsg)
            views.setViewVisibility(ResourceIds.permissionMessage, View.VISIBLE)
            views.setViewVisibility(ResourceIds.minutelyContent, View.GONE)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    private fun updateSunQualityWidgets() {
        Log.e("FreeWidH1","sunQualityFreeWidget")
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, SunQualityWidget::class.java))
        for (appWidgetId in widgetIds) {
            val views = RemoteViews(context.packageName,LayoutRes.widgetSunQuality)
            val intent = Intent(context, MainActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            views.setOnClickPendingIntent(ResourceIds.permissionMessage, pendingIntent)
            views.setTextViewText(ResourceIds.permissionMessage, permissionMsg)
            views.setViewVisibility(ResourceIds.permissionMessage, View.VISIBLE)
            views.setViewVisibility(ResourceIds.widgetContent, View.GONE)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }
    
    /**
     * Updates the widgets of the type selected by code:
     * 12 for current weather, 14 for minutely forecast, any other for sun quality
     */
    fun updateWidgetsForCode(code: Int) {
        when (code) {
            12 -> {
                updateCurrentWeatherWidgets()
            }
            14 -> {
                updateMinutelyForecastWidgets()
            }
            else -> {
                // Codes other than 12 and 14, such as 0 or 13, land here, so an unknown code still
                // updates sun quality widgets.
                updateSunQualityWidgets()
            }
        }
    }
}

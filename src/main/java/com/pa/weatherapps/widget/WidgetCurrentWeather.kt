/*
 * Current-weather widget provider that turns each widget update broadcast into a refresh. For
 * premium users it enqueues a background worker through ServicesAlarmBroadcastReceiverT; for free
 * users it redraws immediately through WidgetUpdater. The lifecycle callbacks only log or call
 * their base versions, so all refresh work starts from onReceive.
 */
package com.pa.weatherapps.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import widget.WidgetUpdater

class WidgetCurrentWeather: AppWidgetProvider() {

    private fun processCurrentWeather(context: Context){
        Log.d("WidgetCW1", "processCurrentWeatherWidget")
        if(WeatherUtilities.isPremium(context)){
            ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(context, 1, 12, 200.0, 200.0)
        }else {
            WidgetUpdater(context).updateCurrentWeatherWidgets()
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetCurrentWeather::class.java))
        // onUpdate here only logs, so enabling the widget performs no refresh by itself.
        this.onUpdate(context, appWidgetManager, widgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class first dispatches the standard widget actions to onUpdate and the other
        // callbacks, before the branch below runs.
        super.onReceive(context, intent)
        Log.d("WidgetCW1","onReceive:" + intent.getAction())
        if(intent.getAction() == null){return}
        when(intent.getAction()){
            // Only the standard update action triggers a refresh; any other action is ignored
            // after the base dispatch.
            AppWidgetManager.ACTION_APPWIDGET_UPDATE->{ processCurrentWeather(context) }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("WidgetCW1","onUpdate:")
    }
    companion object {
    }
}

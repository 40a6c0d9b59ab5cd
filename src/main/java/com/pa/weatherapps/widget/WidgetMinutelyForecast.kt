/*
 * Minutely-forecast widget provider that refreshes on the standard widget update broadcast. For
 * premium users it enqueues the shared alerts worker with its own arguments; for free users it
 * redraws directly through WidgetUpdater. Apart from those worker arguments, it differs from the
 * current-weather provider only in how onReceive handles broadcasts.
 */
package com.pa.weatherapps.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import app.log.DebugLog
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import widget.WidgetUpdater

class WidgetMinutelyForecast: AppWidgetProvider() {

    private fun processMinutelyForecast(context: Context) {
        Log.d("WidgetMF1","processMinutelyForecastWidget")
        if(WeatherUtilities.isPremium(context)) {
            ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(context, 1, 14, 200.0, 200.0)
        }else{
            WidgetUpdater(context).updateMinutelyForecastWidgets()
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetMinutelyForecast::class.java))
        // onUpdate only writes a debug log entry, so enabling triggers no refresh.
        this.onUpdate(context, appWidgetManager, widgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive is not called, so the base class never routes broadcasts to onUpdate,
        // onEnabled or onDisabled; only the branch below acts on them.
        Log.d("WidgetMF1","onReceive:" + intent.getAction())
        if(intent.getAction() == null){return}
        when(intent.getAction()){
            AppWidgetManager.ACTION_APPWIDGET_UPDATE->{ processMinutelyForecast(context) }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        DebugLog.log("MinutelyForWid", "onUpdate", ":")
    }
    companion object {
    }
}

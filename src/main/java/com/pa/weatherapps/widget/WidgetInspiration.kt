/*
 * Inspiration widget provider that hands all refresh work to WidgetInspirationWorker through
 * ServicesAlarmBroadcastReceiverT. Both the standard update broadcast and the worker's own
 * ACTION_UPDATE_WIDGET action enqueue the worker. The worker then re-arms or cancels the alarm,
 * and removing the last widget cancels it here.
 */
package com.pa.weatherapps.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.service.WidgetInspirationWorker

class WidgetInspiration : AppWidgetProvider() {

    /**
     * The intent string is used only in the log line.
     */
    private fun processInspiration(context: Context, intent: String) {
        Log.d("WidgetInspiration1","processInspirationWidget:"+ intent)
        ServicesAlarmBroadcastReceiverT.enqueueInspirationWidgetWorker(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // onDisabled runs when the last instance is removed, so the periodic refresh alarm stops
        // with it.
        ServicesAlarmBroadcastReceiverT.cancelAlarm(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, WidgetInspiration::class.java))
        // onUpdate only logs, so enabling starts no refresh by itself; a refresh waits for one of
        // the broadcasts handled in onReceive.
        this.onUpdate(context, appWidgetManager, widgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if(intent.getAction() == null){return}
        Log.d("WidgetInspiration1","onReceive:" + intent.getAction())
        when(intent.getAction()){
            AppWidgetManager.ACTION_APPWIDGET_UPDATE->{ processInspiration(context, "APPWIDGET_UPDATE") }
            // A broadcast carrying the worker's custom action takes the same path as a system
            // update and enqueues the worker.
            WidgetInspirationWorker.ACTION_UPDATE_WIDGET->{ processInspiration(context, "ACTION_DATA_UPDATED_INSPIRATION") }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("WidgetInspiration1","onUpdate:")
    }
    companion object {
    }
}

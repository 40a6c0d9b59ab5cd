/*
 * Refreshes the sun-quality home-screen widgets whenever an update broadcast arrives. onReceive
 * passes ACTION_APPWIDGET_UPDATE to processSunQuality, which picks its path by the premium flag.
 * onEnabled gathers the ids of every placed widget of this provider and hands them to onUpdate.
 */
package widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT

/**
 * Home-screen widget with the sunrise/sunset quality score. Premium users get it filled through
 * the alerts worker (code 13, the sun-quality panel); free users get the upgrade panel.
 */
class SunQualityWidget : AppWidgetProvider() {

    private fun processSunQuality(context: Context) {
        Log.d("WidgetSQ1", "processSunQualityWidget")
        // The premium branch only queues background work and returns at once; the free branch
        // draws the widgets itself before returning.
        if (WeatherUtilities.isPremium(context)) {
            ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(context, 1, 13, 200.0, 200.0)
        } else {
            WidgetUpdater(context).updateSunQualityWidgets()
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds: IntArray = appWidgetManager.getAppWidgetIds(ComponentName(context, SunQualityWidget::class.java))
        this.onUpdate(context, appWidgetManager, widgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Any other broadcast is handled by the superclass alone.
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            processSunQuality(context)
        }
    }
}

package widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.pa.weatherapps.widget.WidgetCurrentWeather
import com.pa.weatherapps.widget.WidgetMinutelyForecast

/**
 * Checks whether the home screen holds widgets of this app's three providers, asking
 * AppWidgetManager each time rather than caching.
 */
class WidgetExistenceChecker(private val context: Context) {
    
    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    
    companion object {
    }
    
    /**
     * Check if any widget of any type is in use
     */
    fun hasAnyWidget(): Boolean {
        // Stops at the first type found, so the later lookups run only when the earlier types have
        // no widgets.
        return hasCurrentWeatherWidget() || hasMinutelyForecastWidget() || hasSunQualityWidget()
    }
    
    /**
     * Check if at least one current weather widget is in use
     */
    fun hasCurrentWeatherWidget(): Boolean {
        // Returns the ids of every placed widget of this provider. An empty array means none is
        // placed.
        val currentWeatherIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, WidgetCurrentWeather::class.java)
        )
        Log.e("WidgetExistHelper1","isCurrentWeatherWidgetInUse:"+ !currentWeatherIds.isEmpty())
        return !currentWeatherIds.isEmpty()
    }
    
    /**
     * Check if at least one minutely forecast widget is in use
     */
    fun hasMinutelyForecastWidget(): Boolean {

        val minutelyForecastIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, WidgetMinutelyForecast::class.java)
        )
        Log.e("WidgetExistHelper1","isCurrentWeatherWidgetInUse:"+ !minutelyForecastIds.isEmpty())
        return !minutelyForecastIds.isEmpty()
    }
    
    /**
     * Check if at least one sun quality widget is in use
     */
    fun hasSunQualityWidget(): Boolean {
        // The sun quality provider is looked up in this package, unlike the other two providers.
        val sunQualityIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, SunQualityWidget::class.java)
        )
        Log.e("WidgetExistHelper1","isCurrentWeatherWidgetInUse:"+ !sunQualityIds.isEmpty())
        return !sunQualityIds.isEmpty()
    }
    

}

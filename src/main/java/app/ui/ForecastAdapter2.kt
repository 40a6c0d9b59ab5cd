/*
 * Shows one card per saved location in a RecyclerView and fills each card with a forecast fetched
 * on a background thread through CompleteForecastHelper. onBindViewHolder sets the name and fonts,
 * then starts a thread running loadLocationWeather, which waits for the shared forecastRunning
 * flag to clear before requesting data. Every outcome ends in postForecastUpdate, which returns to
 * the UI thread and either fills or clears the card. Only one card is expanded at a time:
 * forecastRecyclerView and expandedView track the open card's inner list and panel. The bottom
 * navigation bar, wired in init, sends its selection to that list's adapter.
 */
package app.ui

import android.app.Activity
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aurora.WeeklyForecastMapper
import app.data.CompleteForecast
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.ResourceIds2
import app.weather.SessionData
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pa.weatherapps.helpers.CompleteForecastHelper
import com.pa.weatherapps.helpers.CompleteForecastHelper.ForecastHelperCallback
import com.pa.weatherapps.helpers.WeatherUtilities

class ForecastAdapter2(
    val context: Activity,
    private val sessionData: List<SessionData>,
    private val timezoneId: String,
    private val bottomNavigationView: BottomNavigationView,
    private val expandDayViewListener: DayTabAdapter.SelectionListener,
    private val sessionLocationListener: SessionRemoveListener
) : RecyclerView.Adapter<ForecastAdapter2.ForecastViewHolder>() {

    /**
     * Loaded from assets once per adapter and applied to several text views on every bind.
     */
    private val weatherIconFont: Typeface = Typeface.createFromAsset(
        context.assets,
        "fonts/weathericons-regular-webfont.ttf"
    )

    inner class ForecastViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView
        ) {

        val feelsLikeView: TextView =
            itemView.findViewById(ResourceIds.feels_like_view)

        val temperatureRangeView: TextView =
            itemView.findViewById(ResourceIds.temperature_range_view)

        val descriptionView: TextView =
            itemView.findViewById(ResourceIds.description_view)

        val windView: TextView =
            itemView.findViewById(ResourceIds.wind_view)

        val pressureView: TextView =
            itemView.findViewById(ResourceIds.pressure_view)

        val hourlyRecyclerView: TextView =
            itemView.findViewById(ResourceIds.hourly_view)

        val cloudinessView: TextView =
            itemView.findViewById(ResourceIds.cloudiness_view)

        val iconView: ImageView =
            itemView.findViewById(ResourceIds.icon_view)

        val timeView: TextView =
            itemView.findViewById(ResourceIds.time_view)

        val forecastLabelView: TextView =
            itemView.findViewById(ResourceIds.forecast_label_view)

        val expandButton: View =
            itemView.findViewById(ResourceIds.expand_button)

        val expandableView: View = itemView
            .findViewById(ResourceIds.expandable_view)

        val hourlyRecyclerView2: RecyclerView = itemView
            .findViewById(ResourceIds.hourly_list)

        val progressBar: ProgressBar = itemView
            .findViewById(ResourceIds.progress_bar)

        val precipitationView: TextView = itemView
            .findViewById(ResourceIds.precipitation_view)

        val uvIndexView: TextView = itemView
            .findViewById(ResourceIds.uv_index_view)

        val visibilityView: TextView = itemView
            .findViewById(ResourceIds.visibility_view)

        val nameView: TextView = itemView
            .findViewById(ResourceIds.name_view)

        // Inner lists stack vertically and have nested scrolling turned off, so the outer list
        // handles scrolling; the safe-call notify does nothing while no adapter is set yet.
        init {
            hourlyRecyclerView2.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            hourlyRecyclerView2.isNestedScrollingEnabled = false
            hourlyRecyclerView2.getRecycledViewPool().clear()
            hourlyRecyclerView2.adapter?.notifyDataSetChanged()
        }
    }
    /**
     * Inner list of the currently expanded card, or null when none is open; both the expand
     * handler and the bottom navigation listener read it.
     */
    private var forecastRecyclerView:RecyclerView?=null

    init {
        // The lambda's Boolean tells the bar whether to accept the selection: with no expanded
        // list it always accepts, otherwise the expanded DailyForecastAdapter's requestMode
        // receives the menu id and decides.
        bottomNavigationView.setOnItemSelectedListener { item: MenuItem ->
            val menuItemId: Int = item.itemId
            val adapter = forecastRecyclerView?.adapter as DailyForecastAdapter?
            adapter == null || adapter.requestMode(menuItemId)
        }
    }

    private fun logForecastError(errorMessage: String) {
        Log.e("SessionLA1", "forecastError:error:$errorMessage")
    }
    /**
     * Adapter for the expanded card's inner list; reset to null whenever a card is opened, then
     * rebuilt only if that card has hourly data.
     */
    private var sessionAdapter: DailyForecastAdapter? = null
    /**
     * Panel of the last expanded card, hidden before any card's expand button acts; collapsing a
     * card hides it but leaves this reference set.
     */
    private var expandedView: View? = null
    /**
     * Runs on the thread started by onBindViewHolder, so blocking here does not stall the UI;
     * every branch ends in postForecastUpdate with either a result or null.
     */
    private fun loadLocationWeather(holder: ForecastViewHolder, index: Int) {
        Log.e("SessionLA1", "updateLocationsWeatherData:${CompleteForecastHelper.forecastRunning.get()}")
        // Wait until no other forecast request is running.
        while (CompleteForecastHelper.forecastRunning.get()) {
            Log.e("SessionLA1", "updateLocationsWeatherData:${CompleteForecastHelper.forecastRunning.get()}")
            // Polls once a second; an exception from sleep is only printed and the loop keeps
            // checking the flag.
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.e("SessionLA1", "updateLocationsWeatherData:${CompleteForecastHelper.forecastRunning.get()}")
        // index is the binding position captured at bind time, so it must still be inside
        // sessionData when this thread gets here.
        val sessionItem = sessionData[index]
        if (sessionItem != null) {
            if (sessionItem.country.isNotEmpty()) {
                // Only locations with a non-empty country are requested; the coordinates, the
                // country and the adapter-wide timezoneId go to the helper, and both callbacks
                // route back through postForecastUpdate.
                CompleteForecastHelper(
                    context,
                    0,
                    LatLng(
                        sessionItem.latitude, sessionItem.longitude
                    ),
                    sessionItem.country, timezoneId,
                    object : ForecastHelperCallback {
                        override fun onError(
                            errorCode: Int,
                            errorMessage: String,
                        ) {
                            Log.e(
                                "SessionLA1",
                                "onForecastHelperError:$errorMessage"
                            )
                            // With a connection the generic forecast_error text is logged; without
                            // one the raw message and code are joined, so message "x" with code 3
                            // logs as "x:3".
                            if (WeatherUtilities.isNetworkAvailable(context)
                            ) {
                                val text =
                                    context.resources.getString(
                                        ResourceIds2.forecast_error
                                    )
                                logForecastError(text)
                            } else {
                                logForecastError(
                                    errorMessage + ":" + errorCode
                                )
                            }
                            // A failure passes null, which clears the card's weather fields.
                            postForecastUpdate(
                                holder,
                                null,
                                index
                            )
                        }

                        override fun onSuccess(result: CompleteForecast?) {
                            Log.e(
                                "SessionLA1",
                                "onForecastHelperSuccess:$result"
                            )
                            postForecastUpdate(
                                holder,
                                result,
                                index
                            )
                        }
                    }).startLoading()
            } else {
                // No request is made here, so the shared flag is set to false directly and the
                // card is cleared.
                Log.e("SessionLA1", "sessionData:country:empty")
                CompleteForecastHelper.forecastRunning.set(false)
                postForecastUpdate(holder, null, index)
            }
        } else {
            Log.e("SessionLA1", "sessionData:null")
            CompleteForecastHelper.forecastRunning.set(false)
            postForecastUpdate(holder, null, index)
        }
    }

    /**
     * Empties six weather text fields; the icon, time, name and label keep whatever they showed.
     */
    private fun clearViews(holder:ForecastViewHolder){
        holder.temperatureRangeView.setText("")
        holder.descriptionView.setText("")
        holder.hourlyRecyclerView.setText("")
        holder.windView.setText("")
        holder.pressureView.setText("")
        holder.cloudinessView.setText("")
    }

    /**
     * Switches to the UI thread and drops the update if the holder was rebound meanwhile: a holder
     * loaded for index 2 that now shows index 5 reports bindingAdapterPosition 5, so the stale
     * forecast is ignored.
     */
    private fun postForecastUpdate(
        holder: ForecastViewHolder,
        result: CompleteForecast?,
        index: Int
    ) {
        context.runOnUiThread {
            if (holder.bindingAdapterPosition != index) return@runOnUiThread
            if (result != null) {
                Log.e(
                    "TFGJGTFGJG:123", "myCompleteForecast:$result"
                )
                // The mapper turns the forecast into a today item; a null item clears the card
                // just like a failed request.
                val todayItem = WeeklyForecastMapper(
                    context,
                    result
                ).buildTodayItem()
                if (todayItem != null) {
                    holder.timeView.setText(todayItem.description)
                    holder.iconView.setImageDrawable(
                        todayItem.weatherIcon
                    )
                    // Shown as max then min, for example "21 / 12".
                    holder.temperatureRangeView.setText(
                        todayItem.temperatureMax + " / " + todayItem.temperatureMin
                    )
                    holder.descriptionView.setText(
                        todayItem.temperatureIcon
                    )
                    holder.hourlyRecyclerView.setText(
                        todayItem.cloudValueText
                    )
                    holder.windView.setText(
                        todayItem.windSpeed
                    )
                    holder.pressureView.setText(
                        todayItem.windDirection
                    )
                    holder.cloudinessView.setText(
                        todayItem.precipitationChance
                    )
                    holder.iconView.setColorFilter(
                        todayItem.weatherIconColor
                    )

                    // Each fresh result starts the card collapsed and replaces the click handler,
                    // so the handler captures the latest result.
                    holder.expandableView.setVisibility(View.GONE)
                    holder.expandButton.setOnClickListener {
                        Log.e(
                            "TFGJGTFGJG:123","container1:"
                        )
                        // The open card, if any, loses its inner adapter and panel first, which
                        // keeps at most one card expanded.
                        forecastRecyclerView?.swapAdapter(
                            null,
                            true
                        )
                        Log.e(
                            "TFGJGTFGJG:123","container2:"
                        )
                        expandedView?.setVisibility(View.GONE)
                        Log.e(
                            "TFGJGTFGJG:123","container3:"
                        )
                        // Tapping the card that is already open only collapses it, tells the
                        // listener and hides the bottom bar.
                        if (forecastRecyclerView == holder.hourlyRecyclerView2) {
                            forecastRecyclerView = null
                            expandDayViewListener.onExpandChanged(false, index)
                            bottomNavigationView.setVisibility(
                                View.GONE
                            )
                            return@setOnClickListener
                        }
                        Log.e(
                            "TFGJGTFGJG:123","container4:"
                        )
                        // Opening another card: the listener is told, and this card's list and
                        // panel become the tracked ones.
                        expandDayViewListener.onExpandChanged(true, index)
                        sessionAdapter = null
                        forecastRecyclerView = holder.hourlyRecyclerView2
                        expandedView = holder.expandableView
                        Log.e(
                            "TFGJGTFGJG:123","container5:"
                        )
                        if (expandedView != holder.expandableView) {
                            return@setOnClickListener
                        }
                        Log.e(
                            "TFGJGTFGJG:123","container6:"
                        )
                        // With hourly data, a new DailyForecastAdapter is shown in the mode of the
                        // bar's current selection and the bar appears; without it the list stays
                        // empty and the forecast label is shown instead.
                        if (!result.forecastHourlyHours.isNullOrEmpty()) {
                            Log.e(
                                "TFGJGTFGJG:123","container7:"
                            )
                            sessionAdapter = DailyForecastAdapter(context, null, result, 0)
                            holder.forecastLabelView.visibility = View.GONE
                            holder.hourlyRecyclerView2.swapAdapter(
                                sessionAdapter,
                                true
                            )
                            sessionAdapter?.requestMode(bottomNavigationView.selectedItemId)
                            bottomNavigationView.setVisibility(View.VISIBLE)
                        } else {
                            Log.e(
                                "TFGJGTFGJG:123","container8:"
                            )
                            holder.hourlyRecyclerView2.swapAdapter(
                                null,
                                true
                            )
                            holder.forecastLabelView.setVisibility(View.VISIBLE)
                        }
                        // The panel is shown in both cases, holding either the list or the label.
                        expandedView?.setVisibility(View.VISIBLE)
                    }
                } else {
                    clearViews(holder)
                }
            } else {
                clearViews(holder)
            }
        }
    }

    companion object

    interface SessionRemoveListener{
        fun onSessionRemove(index:Int)
    }
    /**
     * Returns the list size, which is zero for an empty list; the size is logged on each non-empty
     * call.
     */
    override fun getItemCount(): Int {
        val size: Int
        if (sessionData.isNotEmpty()) {
            Log.e("TFGJGTFGJG:", "Size:${sessionData.size}")
            size = sessionData.size
        } else {
            size = 0
        }
        return size
    }

    override fun onBindViewHolder(
        holder: ForecastViewHolder,
        position: Int
    ) {

        // Uses the holder's binding position rather than the position argument; the long-click
        // handler and the loader thread both capture this index.
        val index =
            holder.bindingAdapterPosition
        holder.descriptionView.setTypeface(
            weatherIconFont
        )
        holder.pressureView.setTypeface(
            weatherIconFont
        )
        holder.precipitationView.setTypeface(
            weatherIconFont
        )
        holder.uvIndexView.setTypeface(
            weatherIconFont
        )
        holder.visibilityView.setTypeface(
            weatherIconFont
        )
        holder.nameView.setTypeface(
            weatherIconFont
        )
        holder.feelsLikeView
            .setText(
                sessionData[index]
                    .locationName
            )
        // A long press on the expand button asks the listener to remove this location; returning
        // true consumes the press so no click follows.
        holder.expandButton.setOnLongClickListener{
            sessionLocationListener.onSessionRemove(index)
            true
        }
        // A new thread per bind, since loadLocationWeather may sleep while another forecast runs;
        // a rebind starts another thread, and postForecastUpdate drops results for positions the
        // holder no longer shows.
        Thread {

            loadLocationWeather(holder, index)
        }.start()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ForecastViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.session_location_item, parent, false)
        return ForecastViewHolder(view)
    }
}

/*
 * Shows the sun forecast for the current place in one of two layouts, chosen by which callback
 * SunForecastHelper calls. loadPredictions runs the helper once when the view is created, and
 * again whenever the parent sends location_changed true under the _sf key. A list result fills a
 * five-column grid through ForecastAdapter3 and enqueues the app alerts worker. A single result
 * fills two percentage texts and shows an upgrade button. A debug status writes a text and
 * switches the cards by premium state. Each callback returns early once the fragment is no longer
 * added, because requireContext and the bound views would not be usable then.
 */
package app.sunmoon

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aurora.SunForecastHelper
import app.backup.Location2
import app.res.LayoutRes
import app.res.ResourceIds
import app.res.ResourceIds2
import app.ui.ForecastAdapter3
import app.weather.LocationSample
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT
import com.pa.weatherapps.upgrade.UpgradeActivity
import kotlin.math.roundToInt

class SunForecastFragment
    : Fragment() {
    private val TAG = "SunForecastF1"

    // Null until the first list result; setupAdapter rebuilds it on every list result.
    private var predictionsAdapter: ForecastAdapter3? = null

    private lateinit var rootView: View
    private lateinit var sunChanceText: TextView
    private lateinit var moonChanceText: TextView
    private lateinit var statusTextA: TextView
    private lateinit var statusTextB: TextView
    private lateinit var upgradeButton: TextView
    private lateinit var isInsideCard: CardView
    private lateinit var upgradeCard: CardView
    private lateinit var placeText: TextView
    // Nullable because it is bound without !!, so a layout lacking this view is tolerated.
    // onDebugStatus writes to it through a safe call.
    private var sunPercentText: TextView? = null
    private lateinit var predictionsList: RecyclerView

    companion object {
        fun newInstance(): SunForecastFragment {
            return SunForecastFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with this fragment as lifecycle owner, so results are delivered
        // only while it is started. In SkyDateFragment only updateData sends this key, and always
        // with true; a false value would only be logged.
        parentFragmentManager.setFragmentResultListener(
            "sky_command_key_sf",
            this
        ) { requestKey: String?, result: Bundle ->
            val locationChanged = result.getBoolean("location_changed")
            if (locationChanged) {
                Log.d(TAG, "onCreate:$locationChanged")
                loadPredictions()
            } else {
                Log.d(TAG, "onCreate:$locationChanged")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(
            LayoutRes.fragmentSunForecast,
            container,
            false
        )
        // All views are bound before returning, so the lateinit fields are set before
        // onViewCreated starts the first load.
        bindViews(rootView)
        return rootView
    }

    private fun bindViews(rootView: View) {
        sunChanceText = rootView.findViewById(ResourceIds.sunChanceText)!!
        moonChanceText = rootView.findViewById(ResourceIds.moonChanceText)!!
        statusTextA = rootView.findViewById(ResourceIds.statusTextA)!!
        statusTextB = rootView.findViewById(ResourceIds.statusTextB)!!
        upgradeButton = rootView.findViewById(ResourceIds.upgradeButton)!!
        isInsideCard = rootView.findViewById(ResourceIds.isInsideCard)!!
        upgradeCard = rootView.findViewById(ResourceIds.upgradeCard)!!
        placeText = rootView.findViewById(ResourceIds.placeText)!!
        predictionsList = rootView.findViewById(ResourceIds.predictionsList)!!
        sunPercentText = rootView.findViewById(ResourceIds.sunPercentText)
    }

    private fun setupAdapter() {
        // requireActivity would throw on a fragment that is no longer attached, so in that case
        // the grid is left as it is.
        if (isDetached || !isAdded) {
            return
        }
        // The adapter starts empty, and the caller fills it with updateForecasts right after.
        // Every call replaces both the adapter and the layout manager.
        predictionsAdapter = ForecastAdapter3(
            requireActivity(),
            ArrayList<Location2>(),
            ArrayList<LocationSample>()
        )
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(requireActivity(), 5)
        predictionsList.layoutManager = layoutManager
        predictionsList.adapter = predictionsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPredictions()
    }

    private fun loadPredictions() {
        // A new helper is built on every load, using the premium flag read at that moment.
        // getForecastQuality starts the work, and results come back through the callbacks below,
        // possibly after the fragment is gone.
        SunForecastHelper(
            requireContext(),
            WeatherUtilities.isPremium(requireContext()),
            object : SunForecastHelper.SunForecastCallback {
                override fun onRvPredictions(
                    locationsToFetchPredictions: MutableList<*>,
                    sunPredictions: MutableList<*>,
                ) {
                    if (!isAdded) {
                        return
                    }
                    // The first location names the place, so the list must hold at least one
                    // entry; an empty list would throw here.
                    placeText.text =
                        (locationsToFetchPredictions[0] as Location2).name
                    // This layout hides isInsideCard and the upgrade button and shows upgradeCard,
                    // the reverse of onFreePrediction.
                    isInsideCard.visibility = View.GONE
                    upgradeButton.visibility = View.GONE
                    upgradeCard.visibility = View.VISIBLE
                    setupAdapter()
                    if (predictionsAdapter != null) {
                        predictionsAdapter!!.updateForecasts(
                            locationsToFetchPredictions as MutableList<Location2?>,
                            sunPredictions as MutableList<LocationSample>
                        )
                    }

                    // Enqueued on every list result, after the grid has been updated.
                    ServicesAlarmBroadcastReceiverT.enqueueAppAlertsWorker(
                        requireContext(),
                        0,
                        99,
                        200.0,
                        200.0
                    )
                }

                override fun onFreePrediction(
                    location: Location2,
                    prediction: LocationSample?,
                ) {
                    if (!isAdded) {
                        return
                    }
                    Log.e("SunForecastF1", "SOmething is wrong")
                    isInsideCard.visibility = View.VISIBLE
                    upgradeButton.visibility = View.VISIBLE
                    upgradeCard.visibility = View.GONE
                    // The listener is set again on each result, and each one replaces the
                    // previous, so one tap starts UpgradeActivity once.
                    upgradeButton.setOnClickListener {
                        startActivity(
                            Intent(
                                activity, UpgradeActivity::class.java
                            )
                        )
                    }
                    placeText.text = location.name
                    if (prediction != null) {
                        // code 2 means the two chances are reported in reverse order
                        if (prediction.code == 2) {
                            // Each value is rounded before display and shows N/A only when the
                            // rounded value is below zero: 37.6 shows 38%, -0.4 rounds to 0 and
                            // shows 0%, and -0.6 rounds to -1 and shows N/A.
                            if (prediction.longitude.roundToInt() < 0) {
                                sunChanceText.text = "N/A"
                            } else {
                                sunChanceText.text =
                                    "" + prediction.longitude.roundToInt() + "%"
                            }
                            if (prediction.latitude.roundToInt()  < 0) {
                                moonChanceText.text = "N/A"
                            } else {
                                moonChanceText.text =
                                    "" + prediction.latitude.roundToInt() + "%"
                            }
                            // Backgrounds are chosen from the unrounded values. The status labels
                            // swap along with the values, so firstChanceLabel always sits with
                            // latitude and secondChanceLabel with longitude.
                            moonChanceText.setBackgroundResource(prediction.toLabelResource(prediction.latitude ))
                            sunChanceText.setBackgroundResource(prediction.toLabelResource(prediction.longitude))
                            statusTextA.text = resources.getString(ResourceIds2.secondChanceLabel)
                            statusTextB.text = resources.getString(ResourceIds2.firstChanceLabel)
                        } else {
                            // Without code 2, latitude goes to sunChanceText and longitude to
                            // moonChanceText, with the same rounding and N/A rule.
                            if (prediction.latitude.roundToInt() < 0) {
                                sunChanceText.text = "N/A"
                            } else {
                                sunChanceText.text =
                                    "" + prediction.latitude.roundToInt() + "%"
                            }
                            if (prediction.longitude.roundToInt() < 0) {
                                moonChanceText.text = "N/A"
                            } else {
                                moonChanceText.text =
                                    "" + prediction.longitude.roundToInt() + "%"
                            }
                            sunChanceText.setBackgroundResource(prediction.toLabelResource(prediction.latitude))
                            moonChanceText.setBackgroundResource(prediction.toLabelResource(prediction.longitude))
                            statusTextA.text = resources.getString(ResourceIds2.firstChanceLabel)
                            statusTextB.text = resources.getString(ResourceIds2.secondChanceLabel)
                        }
                    } else {
                        Log.d(
                            "SunForecastF1",
                            "updatePredictionsFreeUserprediction not found"
                        )
                        // Only the texts are reset; backgrounds and status labels keep whatever an
                        // earlier result set.
                        sunChanceText.text = "N/A"
                        moonChanceText.text = "N/A"
                    }
                }

                override fun onDebugStatus(value: String) {
                    if (!isAdded) {
                        return
                    }
                    // Card visibility follows the premium state read now, not the flag the helper
                    // was built with.
                    if (WeatherUtilities.isPremium(requireContext())) {
                        isInsideCard.visibility = View.GONE
                        upgradeCard.visibility = View.VISIBLE
                    } else {
                        isInsideCard.visibility = View.VISIBLE
                        upgradeCard.visibility = View.GONE
                    }
                    sunPercentText?.text = value
                }
            }).getForecastQuality()
    }
}

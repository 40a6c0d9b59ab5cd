/*
 * Displays aurora readings, each in its own text color, from AuroraDataAll objects produced by
 * AuroraHelper. onCreateView inflates the layout and binds the views, then onViewCreated requests
 * V2 data for MainActivity.currentLatLng. Both success and failure callbacks go through the
 * companion's updateAuroraData into setAuroraValues. In V2 mode, if bz, bt, speed and density all
 * still equal the loading string, a V1 request is made, and its data is drawn with the V1 section
 * layout instead. A fragment result on "sky_command_key_af" with location_changed set triggers a
 * fresh V2 request. The view fields must be bound before any data arrives.
 */
package app.sunmoon

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.aurora.AuroraHelper
import app.weather.AuroraDataAll
import com.pa.weatherapps.R
import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.main.MainActivity
import com.pa.weatherapps.upgrade.UpgradeActivity

class AuroraFragment : Fragment() {

        /**
         * Holds the factory and the handlers that the fragment's listeners call, with the fragment
         * passed in as self; from the companion they can still reach the fragment's private
         * members.
         */
        companion object AuroraFragmentFactory {

            /**
             * Takes no arguments; all data comes from MainActivity.currentLatLng and later
             * callbacks.
             */
            fun create(): AuroraFragment {
                return AuroraFragment()
            }

            private fun openUpgrade(self: AuroraFragment, view: View) {
                // Uses self.activity as the Intent context; the tapped view argument is not used.
                self.startActivity(Intent(self.activity, UpgradeActivity::class.java))
            }

            /**
             * Fragment result handler. The key is ignored, and a V2 refetch happens only when the
             * bundle's location_changed flag is true and a current location exists. A missing flag
             * reads as false.
             */
            private fun onLocationChanged(self: AuroraFragment, key: String, bundle: Bundle) {
                val locationChanged = bundle.getBoolean("location_changed")
                if (locationChanged) {
                    Log.d("AuroraFrag1", "onCreate:true")
                    if (MainActivity.currentLatLng != null) {
                        self.fetchAuroraDataV2()
                    }
                }
            }

            /**
             * Single entry point for both fetch callbacks; v2 selects which section layout
             * setAuroraValues draws.
             */
            fun updateAuroraData(self: AuroraFragment, myAuroraAceDataAll: AuroraDataAll, v2: Boolean) {
                self.setAuroraValues(myAuroraAceDataAll, v2)
            }

    }

        // Views
    private var rootView: View? = null
    /**
     * These stay null until bindViews runs in onCreateView, and setAuroraValues dereferences them
     * with !!, so data must only be drawn after that.
     */
    private var primaryText: TextView? = null
    private var secondaryText: TextView? = null
    private var detailText: TextView? = null
    private var extraText: TextView? = null
    private var footerText: TextView? = null
    private var statusText: TextView? = null
    private var levelText: TextView? = null
    private var activityText: TextView? = null
    private var forecastText: TextView? = null
    private var upgradeCard: CardView? = null
    private var upgradePrompt: TextView? = null
    private var section1Layout: LinearLayout? = null
    private var section2Layout: LinearLayout? = null
    private var section3Layout: LinearLayout? = null
    private var section4Layout: LinearLayout? = null
    private var section5Layout: LinearLayout? = null


        /**
         * Sets the shared density, speed, bz and kp readings in every case, then v2 picks which
         * sections show. Returns early when the fragment is not attached, because requireContext
         * would throw there.
         */
        private fun setAuroraValues(myAuroraAceDataAll: AuroraDataAll, v2: Boolean) {
            Log.e("AuroraFrag1", "setValueAndColor:")
            if (!isAdded) return

            // pre paid or not
            if (WeatherUtilities.isPremium(requireContext())) {
                // Premium users see the card and no prompt; others get the reverse, with the
                // prompt set to open UpgradeActivity when tapped.
                upgradeCard!!.visibility = View.VISIBLE
                upgradePrompt!!.visibility = View.GONE
            } else {
                upgradeCard!!.visibility = View.GONE
                upgradePrompt!!.visibility = View.VISIBLE
                upgradePrompt!!.setOnClickListener { view: View -> openUpgrade(this, view) }
            }


            statusText!!.text = myAuroraAceDataAll.density
            statusText!!.setTextColor(myAuroraAceDataAll.densityColor)
            levelText!!.text = myAuroraAceDataAll.speed
            levelText!!.setTextColor(myAuroraAceDataAll.speedColor)
            activityText!!.text = myAuroraAceDataAll.bz
            activityText!!.setTextColor(myAuroraAceDataAll.bzColor)

            secondaryText!!.text = myAuroraAceDataAll.kp
            secondaryText!!.setTextColor(myAuroraAceDataAll.kpColor)


            val resources = requireContext().resources
            // V2 layout: sections 1, 3 and 5 are shown and 2 and 4 are hidden, with bt, chance and
            // kp3hour filled in.
            if (v2) {
                section5Layout!!.visibility = View.VISIBLE
                section1Layout!!.visibility = View.VISIBLE
                section2Layout!!.visibility = View.GONE
                section3Layout!!.visibility = View.VISIBLE
                section4Layout!!.visibility = View.GONE
                forecastText!!.text = myAuroraAceDataAll.bt
                forecastText!!.setTextColor(myAuroraAceDataAll.btColor)

                primaryText!!.text = myAuroraAceDataAll.chance
                primaryText!!.setTextColor(myAuroraAceDataAll.chanceColor)

                extraText!!.text = myAuroraAceDataAll.kp3hour
                extraText!!.setTextColor(myAuroraAceDataAll.kp3hourColor)

                // When all four values still equal the loading string, V1 is fetched as a
                // fallback. Its results arrive with v2 false and take the else branch, so they
                // never reach this check and cannot start another fallback.
                if (myAuroraAceDataAll.bz == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)
                    && myAuroraAceDataAll.bt == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)
                    && myAuroraAceDataAll.speed == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)
                    && myAuroraAceDataAll.density == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)
                ) {
                    fetchAuroraData()
                }
            } else {
                // V1 layout: sections 1, 3 and 5 are hidden, and sections 2 and 4 appear only when
                // nowcast and kp4hour differ from the loading string. For example, a ready nowcast
                // with kp4hour still loading shows section 2 and hides section 4.
                section1Layout!!.visibility = View.GONE
                section3Layout!!.visibility = View.GONE
                section5Layout!!.visibility = View.GONE
                if (myAuroraAceDataAll.auroraNowcast == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)) {
                    section2Layout!!.visibility = View.GONE
                } else {
                    section2Layout!!.visibility = View.VISIBLE
                    detailText!!.text = myAuroraAceDataAll.auroraNowcast
                    detailText!!.setTextColor(myAuroraAceDataAll.auroraNowcastColor)
                }

                if (myAuroraAceDataAll.kp4hour == resources?.getString(com.pa.weatherapps.R.string.aurora_chance_loading)) {
                    section4Layout!!.visibility = View.GONE
                } else {
                    section4Layout!!.visibility = View.VISIBLE
                    footerText!!.text = myAuroraAceDataAll.kp4hour
                    footerText!!.setTextColor(myAuroraAceDataAll.kp4hourColor)
                }
            }
        }


    /**
     * Requests V1 data for the current location and returns without a request when none is known.
     * The location name stays empty unless the host activity is MainActivity.
     */
    private fun fetchAuroraData() {
        if (MainActivity.currentLatLng == null) return

        var locationName = ""
        if (requireActivity() is MainActivity) {
            locationName = (requireActivity() as MainActivity).getLocationName()
        }

        AuroraHelper(
            requireContext(), locationName,
            MainActivity.currentLatLng!!.latitude, MainActivity.currentLatLng!!.longitude,
            object : AuroraHelper.AuroraCallback {
                override fun onData(myAuroraAceDataAll: AuroraDataAll) {
                    updateAuroraData(
                        this@AuroraFragment,
                        myAuroraAceDataAll,
                        false
                    )
                }

                // A failure still carries an AuroraDataAll, which is drawn exactly like a success;
                // kp1Hour is not used.
                override fun onFailure(
                    myAuroraAceDataAll: AuroraDataAll,
                    kp1Hour: String
                ) {
                    updateAuroraData(
                        this@AuroraFragment,
                        myAuroraAceDataAll,
                        false
                    )
                }
            }).loadAuroraV1()
    }

    /**
     * Works like fetchAuroraData but calls loadAuroraV2 and draws with v2 true, which can trigger
     * the V1 fallback in setAuroraValues.
     */
    private fun fetchAuroraDataV2() {
        if (MainActivity.currentLatLng == null) return

        var locationName = ""
        if (requireActivity() is MainActivity) {
            locationName = (requireActivity() as MainActivity).getLocationName()
        }

        AuroraHelper(
            requireContext(), locationName,
            MainActivity.currentLatLng!!.latitude,
            MainActivity.currentLatLng!!.longitude, object : AuroraHelper.AuroraCallback {
                override fun onData(myAuroraAceDataAll: AuroraDataAll) {
                    updateAuroraData(
                        this@AuroraFragment,
                        myAuroraAceDataAll,
                        true
                    )
                }

                override fun onFailure(
                    myAuroraAceDataAll: AuroraDataAll,
                    kp1Hour: String
                ) {
                    updateAuroraData(
                        this@AuroraFragment,
                        myAuroraAceDataAll,
                        true
                    )
                }
            }).loadAuroraV2()
    }

    /**
     * Looks up each view once per inflated layout; some field names differ from their ids, for
     * example primaryText comes from R.id.mainText.
     */
    private fun bindViews(v: View) {
        primaryText = v.findViewById(R.id.mainText)
        secondaryText = v.findViewById(R.id.secondaryText)
        detailText = v.findViewById(R.id.detailText)
        extraText = v.findViewById(R.id.extraText)
        footerText = v.findViewById(R.id.footerText)

        statusText = v.findViewById(R.id.statusText)
        levelText = v.findViewById(R.id.levelText)
        activityText = v.findViewById(R.id.activityText)
        forecastText = v.findViewById(R.id.forecastText)
        upgradeCard = v.findViewById(R.id.upgradeCard)
        upgradePrompt = v.findViewById(R.id.upgradePrompt)

        section1Layout = v.findViewById(R.id.section1)
        section2Layout = v.findViewById(R.id.section2)
        section3Layout = v.findViewById(R.id.section3)
        section4Layout = v.findViewById(R.id.section4)
        section5Layout = v.findViewById(R.id.section5)
    }
    /* ---------- lifecycle ---------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this fragment as lifecycle owner, results are delivered only while it is at least
        // started, and the listener is dropped when it is destroyed.
        parentFragmentManager.setFragmentResultListener("sky_command_key_af", this) { key, bundle -> onLocationChanged(this, key, bundle) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(com.pa.weatherapps.R.layout.fragment_aurora_ext, container, false)
        bindViews(rootView!!)
        return rootView!!
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load happens here, after bindViews has filled the view fields that the
        // callbacks write to.
        fetchAuroraDataV2()
    }

}

/*
 * Looks up a place name through the Geocoder callback API and hands up to ten matching addresses,
 * together with the query, to a listener. search() first shows a progress dialog and keeps it in
 * progressDialog, then starts the lookup. Both the success and the error callback go to
 * handleAddresses, which hops to the UI thread so that showResults can dismiss the dialog and
 * notify the listener.
 */
package location

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.pa.weatherapps.helpers.WeatherUtilities

import app.res.ResourceIds2

import java.util.Locale

//fragment를 쓴다면 getActivity  사용 주의 요함.
class AddressSearch(private val activity: Activity
                    , private val searchStr: String
                    , private val searchFoundListener: SearchFoundListener
) {
    interface SearchFoundListener {
        fun onSearchFound(addresses: List<Address>, searchStr: String)
    }

    companion object

    fun search() {
        showProgress()

        val geocoder = Geocoder(activity, Locale.getDefault())
        // This callback overload of getFromLocationName needs Android 13 (API 33) or later, and
        // the callback can arrive off the main thread. A failed lookup reports no addresses.
        geocoder.getFromLocationName(searchStr, 10, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: List<Address>) = handleAddresses(addresses)
            override fun onError(errorMessage: String?) = handleAddresses(emptyList())
        })
    }

    private fun handleAddresses(addresses: List<Address>) {
        Log.d("SearchLoc1", "Addresses:" + addresses.size)
        // The dialog and the listener must be touched on the UI thread, and the geocoder callback
        // may arrive elsewhere.
        activity.runOnUiThread { showResults(addresses) }
    }

    private fun showResults(addresses: List<Address>) {
        // Assumes showProgress already ran in search(), so progressDialog is set before any result
        // arrives.
        if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        searchFoundListener.onSearchFound(addresses, searchStr)
    }

    private var progressDialog: AlertDialog? = null

    private fun showProgress() {
        progressDialog = WeatherUtilities.showSimpleDialog(activity, activity.resources.getString(ResourceIds2.search_dialog_title), searchStr, true)
    }
}

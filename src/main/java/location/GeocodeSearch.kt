/*
 * Searches for a place name with the blocking Geocoder call inside a BackgroundTask and reports up
 * to ten addresses, or null, to a listener. onPreExecute shows a progress dialog on the main
 * thread and stores it in dialog. doInBackground runs the lookup on an IO thread. onPostExecute,
 * back on the main thread, dismisses the dialog and passes the list along with the original query.
 */
package location

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Build

import androidx.appcompat.app.AlertDialog

import com.pa.weatherapps.helpers.WeatherUtilities

import app.res.ResourceIds2

import java.io.IOException
import java.util.Locale

class GeocodeSearch (private val activity: Activity
                    , private val searchStr: String
                    , private val searchFoundListener: SearchFoundListener
) {
    interface SearchFoundListener {
        fun onSearchFound(addresses: List<Address>?, searchStr: String)
    }

    companion object

    var dialog: AlertDialog? = null

    fun search() {
        object : BackgroundTask() {
            override fun onPreExecute() {
                dialog =
                    WeatherUtilities.showSimpleDialog(activity, activity.resources.getString(ResourceIds2.search_dialog_title), searchStr, true)
            }

            override fun doInBackground(vararg params: Any?) : Any? {
                val geocoder = Geocoder(activity, Locale.getDefault())
                try {
                    // TIRAMISU 이상에서는 조회하지 않고 null 반환
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        val addresses = geocoder.getFromLocationName(searchStr, 10)
                        return addresses
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }

            override fun onPostExecute(result: Any?) {
                // Undoes the Any? return of doInBackground; a null result passes through as a null
                // list.
                val addresses = result as List<Address>?
                if (dialog!!.isShowing) dialog!!.dismiss()
                searchFoundListener.onSearchFound(addresses, searchStr)
            }
        }.execute()
    }
}

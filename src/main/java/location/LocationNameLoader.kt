/*
 * Turns a LatLng into a short place name for display by reverse-geocoding it in a BackgroundTask.
 * doInBackground asks Geocoder for at most one address and returns null if the call throws.
 * onPostExecute then takes the first address field with at least two characters, trying
 * sub-locality, locality, sub-admin area and country in that order. If none qualifies, it uses the
 * fallback string resource. The chosen text is passed to the listener on the main thread.
 */
package location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log

import app.res.ResourceIds2

import com.google.android.gms.maps.model.LatLng

import java.util.Locale

class LocationNameLoader(private val context: Context, private val latLng: LatLng, private val locationNameListener: NameListener) {
    interface NameListener {
        fun onLocationName(name: String)
    }

    companion object

    fun fetchLocationName() {
        object : BackgroundTask() {
            override fun doInBackground(vararg params: Any?): Any? {
                var result: List<Address>? = null
                try {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    result = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                } catch (e: Exception) {
                    Log.d("LocationNameKt1", "doInBackground" + e.message)
                }
                return result

            }

            override fun onPostExecute(result: Any?) {
                val finalAddress =
                if (result == null) {
                    context.getString(ResourceIds2.location_name_fallback)
                } else {
                    val addressList = result as List<Address>?
                    var addressLine: String? = ""
                    // With an empty list, addressLine stays the empty string. The length check on
                    // the final result then turns it into the fallback name.
                    if (addressList!!.isNotEmpty()) {
                        Log.e("LocationNameKt1", "Address:" + addressList[0])

                        addressLine = addressList[0].subLocality

                        // A field shorter than two characters counts as missing. For example, a
                        // one-letter sub-locality falls through to the locality.
                        if (addressLine == null || addressLine.length < 2) {
                            addressLine = addressList[0].locality
                        }

                        if (addressLine == null || addressLine.length < 2) {
                            addressLine = addressList[0].subAdminArea
                        }

                        if (addressLine == null || addressLine.length < 2) {
                            addressLine = addressList[0].countryName
                        }

                        if (addressLine == null || addressLine.length < 2) {
                            addressLine = context.getString(ResourceIds2.location_name_fallback)
                        }
                    }
                    val addr = addressLine!!
                    Log.d("LocationNameKt1", "onPostExecute$addr")

                    // This final guard mainly covers the empty-list case, because every branch
                    // inside the non-empty path already ends at two or more characters or at the
                    // fallback.
                    if (addr.length <2) context.getString(ResourceIds2.location_name_fallback) else addr
                }
                locationNameListener.onLocationName(finalAddress)
            }

            override fun onPreExecute() {
            }
        }.execute()
    }
}

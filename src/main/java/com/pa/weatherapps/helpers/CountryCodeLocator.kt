package com.pa.weatherapps.helpers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.util.Log
import app.res.ResourceIds2
import java.io.IOException
import java.util.Locale

/**
 * Looks up the place at the given coordinates and reports its country code and a display name
 * through the callback.
 */
class CountryCodeLocator(private val context: Context, private val latitude: Double, private val longitude: Double, private val countryCodeCallback: CountryCodeCallback) {


    fun searchLocation() {
        Log.e("AwkAlertHelp1", "searchLocation")
        val geocoder = Geocoder(context, Locale.getDefault())
        // From API 33 the listener overload delivers results asynchronously, so the callback may
        // fire later on another thread; older levels block the calling thread. A lookup that
        // fails, or finds nothing (null before API 33), reports as no address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(latitude, longitude, 10, object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: List<Address>) = handleAddresses(addresses)
                override fun onError(errorMessage: String?) = handleAddresses(emptyList())
            })
        } else {
            val addresses = try { geocoder.getFromLocation(latitude, longitude, 10) } catch (e: IOException) { null }
            handleAddresses(addresses ?: emptyList())
        }
    }

    private fun handleAddresses(addresses: List<Address>) {
        if (addresses.isEmpty()) {
            Log.e("AwkAlertHelp1", "getCountryCode:no_address")
            // No match still reports back, with both values empty, so callers must treat an empty
            // code as not found.
            countryCodeCallback.onCountryCodeFound("", "")
        } else {
            Log.e("AwkAlertHelp1", "Address:" + addresses[0])
            // Use the most specific place name that has at least two characters
            var name = addresses[0].subLocality
            if (name==null || name.length<2){
                name = addresses[0].locality
            }
            if (name==null || name.length<2){
                name = addresses[0].subAdminArea
            }
            if (name==null || name.length<2){
                name = addresses[0].countryName
            }
            if (name==null || name.length<2){
                name = context.getString(ResourceIds2.fallback_location_name)
            }
            val countryCode = addresses[0].countryCode
            Log.e("AwkAlertHelp1", "getCountryCode:$countryCode")
            // An address without a country code (sea, disputed area) reports an empty code, as no
            // match does; the name is never null here because of the resource fallback.
            countryCodeCallback.onCountryCodeFound(countryCode ?: "",name)
        }
    }

    companion object

    interface CountryCodeCallback {
        fun onCountryCodeFound(ccf: String, city: String)
    }
}

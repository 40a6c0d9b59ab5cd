/*
 * Runs a text address lookup and hands non-empty results to the caller's listener. search() picks
 * the lookup class by platform level: AddressSearch on Android 13 (TIRAMISU) and later,
 * GeocodeSearch before it. Both callbacks follow the same rule. A non-empty list goes to the
 * listener together with the string this object was built with, and an empty list shows a long
 * toast instead.
 */
package app.location

import android.app.Activity
import android.location.Address
import android.os.Build
import android.widget.Toast
import app.res.ResourceIds2
import location.AddressSearch
import location.GeocodeSearch

class AddressSearcher(
    private val activity: Activity,
    private val searchStr: String,
    private val listener: AddressListener
) {
    interface AddressListener {
        fun onAddressesFound(addresses: List<@JvmSuppressWildcards Address>, searchStr: String)
    }

    private fun showNoResultsToast() {
        Toast.makeText(
            activity,
            activity.resources.getString(ResourceIds2.noAddressFound),
            Toast.LENGTH_LONG
        ).show()
    }

    fun search() {
        val sdk = Build.VERSION.SDK_INT

        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            val addressSearch = AddressSearch(activity,  searchStr, object : AddressSearch.SearchFoundListener {
                override fun onSearchFound(adresses: List<Address>, searchStr: String) {
                    if(adresses!=null && adresses.isNotEmpty()){
                        // The outer searchStr is passed on, not the callback parameter of the same
                        // name, so the listener always sees the caller's original text.
                        listener.onAddressesFound(adresses, this@AddressSearcher.searchStr)
                    }else{
                        // Handle the case where adresses is null or empty
                        showNoResultsToast()
                    }
                }
            })
            addressSearch.search()
        }else{
            val addressSearch = GeocodeSearch(activity,  searchStr, object : GeocodeSearch.SearchFoundListener {
                // This callback's list type is nullable, and a null list and an empty list both
                // end in the no-results toast.
                override fun onSearchFound(adresses: List<Address>?, searchStr: String) {
                    if(adresses!=null && adresses.isNotEmpty()){
                        listener.onAddressesFound(adresses, this@AddressSearcher.searchStr)
                    }else{
                        // Handle the case where adresses is null or empty
                        showNoResultsToast()
                    }
                }
            })
            addressSearch.search()

        }

    }
}

/*
 * Watches subscription status through a BillingManager created with the value 1 and reports it to
 * OnSubscriptionListener. connect() builds the manager, initialises its client and connects it. Of
 * the listener callbacks, only onInAppPremiumChecked does anything: it forwards both flags
 * unchanged.
 */
package app.billing

import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class SubscriptionHelper(
    private val context: Context,
    private val mySubsListener: OnSubscriptionListener
) {
    private var billingHelper: BillingManager? = null

    interface OnSubscriptionListener {
        fun onSubscriptionChanged(isSubscribed: Boolean, isSubscriptionPurchased: Boolean)
    }

    fun connect() {
        billingHelper = BillingManager(context, 1, object : BillingManager.BillingListener {
            override fun onInAppSubscribed(isSubscribed: Boolean, purchases: MutableList<Purchase>?) {
            }

            override fun onPremiumDetails(products: ArrayList<ProductDetails>) {
            }

            override fun onInAppPremiumChecked(isSubscribed: Boolean, isSubscriptionPurchased: Boolean) {
                // Both flags are passed through as received; reading their meaning is left to the
                // listener.
                mySubsListener.onSubscriptionChanged(isSubscribed, isSubscriptionPurchased)
            }

            override fun onError(errorCode: Int) {
            }

            override fun onAcknowledged() {
            }

            override fun onProductDetails(products: List<ProductDetails>) {
                // Not used for subscriptions
            }

            override fun onSubscriptionChecked(isSubscribed: Boolean) {
            }
        })
        // Same order as in the in-app helper: initialise the client, then connect.
        billingHelper!!.initBillingClient()
        billingHelper!!.connect()
    }
}

/*
 * Connects a BillingManager for one-time products, rebuilds a stored alert count from the products
 * the user owns and reports which products are still for sale. connect() builds the manager with a
 * listener, initialises its client and connects it. When owned purchases arrive, the count is
 * rebuilt and a product query follows. The owned purchases are kept in a field so that the later
 * product-details callback can drop what is already bought before passing the rest to
 * InAppListener. launchPurchase and disconnect act on the manager that connect creates.
 */
package app.billing

import android.content.Context
import android.util.Log
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.pa.weatherapps.helpers.AccentColorResolver

class InAppBillingHelper(
    private val context: Context,
    private val myInAppListener: InAppListener
) {
    /**
     * Null until connect() runs; disconnect() assumes it has been set.
     */
    private var billingHelper: BillingManager? = null
    /**
     * Owned purchases from the latest non-empty report; onProductDetails reads them to filter the
     * offer.
     */
    private var purchases: List<Purchase> = ArrayList()

    companion object {
        private const val TAG = "BillingInAppHel1"
    }

    interface InAppListener {
        fun onProductsLoaded(products: List<ProductDetails>)
        fun onError(errorCode: Int)
    }

    fun connect() {
        billingHelper = BillingManager(context, 0, object : BillingManager.BillingListener {
            override fun onSubscriptionChecked(isSubscribed: Boolean) {}
            override fun onError(errorCode: Int) {}

            override fun onInAppSubscribed(isSubscribed: Boolean, purchases: MutableList<Purchase>?) {
                Log.d(TAG, "isInAppPurchased:${purchases!!.size}")
                val helper = AccentColorResolver(context)
                // The count is reset before adding, so each report rebuilds it from scratch:
                // owning threemorealerts and fivemorealerts gives 0 + 3 + 5 = 8.
                helper.resetNotificationCount()

                if (purchases.isNotEmpty()) {
                    purchases.forEach { purchase ->
                        purchase.products.forEach { productId ->
                            Log.v(TAG, "isInAppPurchased:product:$productId")
                            when (productId) {
                                "threemorealerts" -> helper.addNotificationCount(3)
                                "morelocationalerts" -> helper.addNotificationCount(1)
                                "fivemorealerts" -> helper.addNotificationCount(5)
                            }
                        }
                    }
                    // Only a non-empty report replaces the stored purchases; an empty one leaves
                    // the earlier list in place.
                    this@InAppBillingHelper.purchases = purchases
                }
                // Queried after the purchases field is updated, so product details that arrive
                // later are filtered against them.
                billingHelper!!.queryInAppProducts()
            }

            override fun onPremiumDetails(products: ArrayList<ProductDetails>) {
                Log.d(TAG, "setPurchase:${products?.size}")
                Log.d(TAG, "setPurchase:${products!!.size}")
            }

            override fun onInAppPremiumChecked(isSubscribed: Boolean, isSubscriptionPurchased: Boolean) {

            }

            override fun onAcknowledged() {}
            override fun onProductDetails(products: List<ProductDetails>) {
                if (products == null) {
                    myInAppListener.onError(1)
                } else {
                    val available = ArrayList<ProductDetails>()

                    Log.d(TAG, "inAppProductsToPurchase1:${products.size}")
                    Log.d(TAG, "inAppProductsToPurchase2:${purchases.size}")
                    val toPurchase: MutableList<ProductDetails>
                    if (purchases.isNotEmpty()) {
                        // This is the same list object as products, not a copy, so removals also
                        // change the list received.
                        toPurchase = products as MutableList<ProductDetails>
                        // Drop the products that have already been purchased
                        for (purchase in purchases) {
                            for (productId in purchase.products) {
                                for (productDetails in products) {
                                    if (productDetails.productId == productId) {
                                        toPurchase.remove(productDetails)
                                        // Stops scanning the list that was just modified and drops
                                        // at most one entry per owned product id; for example,
                                        // three products with threemorealerts owned leaves two.
                                        break
                                    }
                                }
                            }
                        }
                    } else {
                        toPurchase = products as MutableList<ProductDetails>
                    }
                    Log.d(TAG, "inAppProductsToPurchase:purchasesAvailable${toPurchase.size}")
                    myInAppListener.onProductsLoaded(toPurchase)
                }
            }
        })
        // The client is initialised before connecting.
        billingHelper!!.initBillingClient()
        billingHelper!!.connect()
    }

    fun launchPurchase(productDetails: ProductDetails) {
        val helper = billingHelper
        // Does nothing if connect() has not been called.
        helper?.startInAppPurchase(productDetails)
    }

    fun disconnect() {
        // Requires connect() to have run first, otherwise the !! throws.
        billingHelper!!.disconnect()
    }
}

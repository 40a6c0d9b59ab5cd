/*
 * Wraps a Play Billing client so a screen can load premium subscription and in-app product
 * details, check what the user already owns, launch purchase flows and acknowledge finished
 * purchases. Every outcome goes to the BillingListener passed in. initBillingClient must run
 * first, because every other method dereferences billingClient with !!. connect must then finish
 * setup before any query or purchase is made. When setup succeeds, mode picks the ownership check
 * that runs. Failures reach the listener as small integer codes through onError, and the fetched
 * product details build up in two list fields across calls.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import app.res.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList

/**
 * context is cast to Activity whenever a purchase flow is launched, so it must be an Activity for
 * startInAppPurchase and startSubscriptionPurchase. mode is read only once setup finishes, to
 * choose which ownership check runs.
 */
class BillingManager (private val context: Context,private val mode:Int,private val listener:BillingListener
){

    /**
     * Stays null until initBillingClient runs. Any method called before that throws
     * NullPointerException at its !! dereference.
     */
    private var billingClient: BillingClient? = null
    /**
     * Receives every non-null subscription detail from each successful querySubsProducts call.
     * Nothing in this class removes entries.
     */
    private val subsProductDetails : ArrayList<ProductDetails> = ArrayList()
    /**
     * Receives every non-null in-app detail from each successful queryInAppProducts call. This
     * same list object is handed to onProductDetails.
     */
    private val inAppProductDetails : ArrayList<ProductDetails> = ArrayList()

    companion object {
        private const val TAG = "MyBilClnt11"
        // Only MONTHLY and YEARLY_30 are requested by querySubsProducts, while both ownership
        // checks accept all four ids in this block.
        private const val PREMIUM_VERSION_MONTHLY = "monthlypremium"
        private const val PREMIUM_VERSION_MONTHLY_299 = "premiummonthly299"
        private const val PREMIUM_VERSION_YEARLY_30 = "premiumyearly30"
        private const val PREMIUM_VERSION2 = "premiumannual"
        // Key of a boolean in the default shared preferences. A stored true makes
        // checkSubscriptions report subscribed even when no matching purchase is found.
        private const val PAPP_VALUE_KEY = "pa"
    }

    //interface provides callbacks on distinct billing events
    interface BillingListener {
        //called with an error code when a billing step fails
        fun onError(responseCode: Int)
        //result of the subscription check
        fun onSubscriptionChecked(subscribed : Boolean)
        //result of the in app premium check, with the subscription state it was started with
        fun onInAppPremiumChecked(isSub : Boolean,subscribed: Boolean)
        //gives list of premium subscriptions
        fun onPremiumDetails(result : ArrayList<ProductDetails>)
        //gives the in app check result and the list of purchased in app items
        fun onInAppSubscribed(subscribed: Boolean, result:MutableList<Purchase>?)
        //called once a purchase has been acknowledged
        fun onAcknowledged()
        //gives list of available in app product details
        fun onProductDetails(result: List<ProductDetails>)
    }
    /**
     * Builds the client with the purchase-update callback that every launched billing flow reports
     * back to. An OK result with purchases sends each purchase to acknowledgePurchase. A user
     * cancel reports onError(0), and any other result reports onError(1), including OK with a null
     * purchase list.
     */
    fun initBillingClient(){
        billingClient= BillingClient.newBuilder(context)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    && purchases != null
                ) {
                    Log.d(TAG, "onPurchasesUpdated::" + purchases.size.toString())
                    for (purchase in purchases) {
                        // acknowledgePurchase ignores purchases that are pending or already
                        // acknowledged, so only newly completed ones trigger onAcknowledged or
                        // onError(6).
                        acknowledgePurchase(purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    Log.d(TAG, "User Cancelled")
                    listener.onError(0)
                } else {
                    // Handle any other error codes.
                    Log.d(TAG, "Error")
                    Log.d(
                        TAG,
                        "onPurchasesUpdated::" + billingResult.responseCode.toString()
                    )
                    listener.onError(1)
                }
            }.enablePendingPurchases()
            .build()
    }
    /**
     * Setup is asynchronous, and queries issued before onBillingSetupFinished reports OK have no
     * ready connection. A later loss of the service reports onError(5) and does not restart the
     * connection.
     */
    fun connect() {
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                listener.onError(5);
                Log.v(TAG,"onBillingServiceDisconnected")
            }
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.v(TAG,"onBillingSetupFinished:" + billingResult.debugMessage);
                Log.v(TAG,"onBillingSetupFinished:" + billingResult.responseCode.toString());
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        // Mode 0 runs only the in-app purchase query. Mode 1 runs the subscription
                        // check, which chains into checkInAppPremium. Mode 2 does the same and
                        // then also runs checkInAppPurchases. Any other mode value reports
                        // onError(2) without querying.
                        when(mode) {
                            0 -> checkInAppPurchases()
                            1 -> checkSubscriptions()
                            2 -> checkSubscriptions()
                            else ->listener.onError(2)
                        }
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        // BILLING_UNAVAILABLE gets its own code, 99, so the listener can tell an
                        // unsupported device or account apart from the generic setup failure, code
                        // 2.
                        listener.onError(99);
                    }
                    else -> {
                        listener.onError(2);
                    }
                }
            }
        });
    }
    /**
     * Closes the connection, but billingClient keeps its reference rather than being set back to
     * null.
     */
    fun disconnect(){
        billingClient!!.endConnection()
    }
    /**
     * Requests INAPP details for the ids supplied by AlertProducts. An empty id list returns at
     * once with no listener callback at all. The result arrives asynchronously on the client's
     * callback.
     */
    fun queryInAppProducts(){
        Log.v(TAG,"queryAvailableInAppProducts:")
        val ids = AlertProducts().getAlertProductIds()
        if(ids.isEmpty()) return
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        for (i in 0 until ids.size) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(ids[i])
                .setProductType(BillingClient.ProductType.INAPP).build())
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        billingClient!!.queryProductDetailsAsync(params) { res, productDetailsList ->
            if (productDetailsList != null) {
                Log.v(TAG,"productDetailsList_size:"+productDetailsList.size)
                if(res.responseCode== BillingClient.BillingResponseCode.OK
                   && productDetailsList.isNotEmpty()){
                    for (productDetails in productDetailsList) {
                        if (productDetails != null) {
                            inAppProductDetails.add(productDetails)
                            Log.v(TAG,"productDetailsList_1:"+productDetails.title)
                        }
                    }
                    // The size check runs on the accumulated field, so details stored by an
                    // earlier successful call also count here.
                    if(inAppProductDetails.size>0) {
                        listener.onProductDetails(inAppProductDetails)
                    }else{
                        listener.onError(3)
                    }
                }else{
                    Log.v(TAG,"queryProductDetailsAsync:res"+res.responseCode)
                    listener.onError(-1)
                }
            } else {
                Log.v(TAG,"queryAvaliableSubsProducts : productDetailsList_size: null")
                listener.onError(4)
            }
        }
    }
    /**
     * Requests SUBS details for the monthly and yearly-30 ids only. Results are appended to
     * subsProductDetails and then filtered before they reach the listener.
     */
    fun querySubsProducts(){
        Log.v(TAG,"queryAvaliableSubsProducts:")
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PREMIUM_VERSION_MONTHLY)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(PREMIUM_VERSION_YEARLY_30)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                )
                .build()
        // Unlike the in-app query, a null list here reports 3 rather than 4. A non-OK code or an
        // empty list still reports -1.
        billingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { res, productDetailsList ->
            if (productDetailsList != null) {
                Log.v(TAG,"queryAvaliableSubsProducts : productDetailsList_size:"+productDetailsList.size)
                if(res.responseCode==BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()){
                    for (productDetails in productDetailsList) {
                        if (productDetails != null) {
                            subsProductDetails.add(productDetails)
                            Log.v(TAG,"productDetailsList:"+productDetails.title)
                        }
                    }
                    if(subsProductDetails.size>0) {
                        // The whole accumulated list is passed, not just this response, so details
                        // from earlier calls are filtered again as well.
                        filterPremiumDetails(subsProductDetails)
                    }else{
                        listener.onError(3)
                    }
                }else{
                    Log.v(TAG,"queryProductDetailsAsync:res"+res.responseCode)
                    listener.onError(-1)
                }
            } else {
                Log.v(TAG,"queryAvaliableSubsProducts : productDetailsList_size: null")
                listener.onError(3)
            }
        }
    }
    /**
     * Keeps only entries whose productId equals PREMIUM_VERSION_MONTHLY or
     * PREMIUM_VERSION_YEARLY_30, in input order. For example, input [yearly, other] yields
     * [yearly].
     */
    private fun filterPremiumDetails(detailsList : ArrayList<ProductDetails>){
        val result : ArrayList<ProductDetails> = ArrayList()
        for (i in 0 until detailsList.size) {
            val productDetails = detailsList[i]
            if(productDetails.productId == PREMIUM_VERSION_MONTHLY) {
                Log.e(TAG,"PREMIUM_VERSION_MONTHLY_499:found")
                result.add(productDetails)
            }else if(productDetails.productId == PREMIUM_VERSION_YEARLY_30) {
                Log.e(TAG,"PREMIUM_VERSION_YEARLY_30:found")
                result.add(productDetails)
            }
            listener.onPremiumDetails(result)
        }
    }
    /**
     * Turns a BillingClient.BillingResponseCode value into a localized message from string
     * resources. Any code not listed falls to the default message. For example, ITEM_ALREADY_OWNED
     * gives the already-owned text.
     */
    fun getErrorMessage(result : Int): String {
        return when(result){
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED->context.resources.getString(R.string.msg_billing_response_service_disconnected)
            BillingClient.BillingResponseCode.OK->
                context.resources.getString(R.string.msg_billing_response_OK)
            BillingClient.BillingResponseCode.USER_CANCELED-> context.resources.getString(R.string.msg_billing_response_user_cancelled)
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE-> context.resources.getString(R.string.msg_billing_response_network_down)
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE->context.resources.getString(R.string.msg_billing_response_service_unavailable)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE->context.resources.getString(R.string.msg_billing_response_item_unavailable)
            BillingClient.BillingResponseCode.DEVELOPER_ERROR-> context.resources.getString(R.string.msg_billing_response_developer_error)
            BillingClient.BillingResponseCode.ERROR-> context.resources.getString(R.string.msg_billing_response_error)
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED-> context.resources.getString(R.string.msg_billing_response_item_already_owned)
            else->context.resources.getString(R.string.msg_billing_response_default)
        }
    }

    /**
     * Queries owned subscriptions and counts the user as subscribed when any PURCHASED purchase
     * lists one of the four premium ids, or when the stored preference is true. That flag is
     * forwarded to checkInAppPremium and to onSubscriptionChecked.
     */
    fun checkSubscriptions() {
        billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(
                BillingClient.ProductType.SUBS
            ).build()
        ) { res, purchases ->
            Log.v(TAG,"checkIsSubscribed : queryPurchasesAsync:RC:"+res.responseCode)
            Log.v(TAG,"checkIsSubscribed : queryPurchasesAsync:size:"+purchases.size)
            when (res.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    val p1 = ArrayList<Purchase>()
                    for (elem in purchases) {
                        // Pending purchases are skipped, and only the PURCHASED state counts
                        // toward the subscribed result.
                        if(elem!=null && elem.purchaseState == Purchase.PurchaseState.PURCHASED){
                            val skuList = elem.products
                            for(p in skuList) {
                                Log.v(
                                    TAG,
                                    "checkIsSubscribed:product:" + p
                                )
                                when (p) {
                                    PREMIUM_VERSION_MONTHLY_299 -> {
                                        // A purchase that lists two matching ids is added twice.
                                        // Only p1's emptiness is read, so duplicates do not change
                                        // the result.
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION_YEARLY_30 -> {
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION2 -> {
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION_MONTHLY -> {
                                        p1.add(elem)
                                    }
                                }
                            }
                        }
                    }
                    val sharedPrefs =
                        PreferenceManager.getDefaultSharedPreferences(context)
                    val preferencesPa = sharedPrefs.getBoolean(
                        PAPP_VALUE_KEY,
                        false
                    )
                    // checkInAppPremium starts its own asynchronous query before
                    // onSubscriptionChecked fires, so the listener gets onSubscriptionChecked
                    // first and onInAppPremiumChecked later. Example: no matching purchase but a
                    // stored true gives checkInAppPremium(true) and onSubscriptionChecked(true).
                    if(p1.isNotEmpty() || preferencesPa)
                        checkInAppPremium(true)
                    else
                        checkInAppPremium(false)
                    listener.onSubscriptionChecked(p1.isNotEmpty() || preferencesPa)
                }
                else -> {
                    // On a failed query the listener still gets an
                    // onInAppPremiumChecked(false,false) result before the error code, so callers
                    // waiting on that callback are not left hanging.
                    listener.onInAppPremiumChecked(false,false)
                    listener.onError(2)
                }
            }
            // This runs after either branch, so in mode 2 the in-app purchase query follows even
            // when the subscription query failed.
            if(mode==2){
                checkInAppPurchases()
            }
        }
    }
    /**
     * Applies the same premium-id filter to owned INAPP purchases. isSubscribed is passed through
     * unchanged so the listener receives both flags together. Example: isSubscribed true and no
     * in-app match gives onInAppPremiumChecked(true,false).
     */
    private fun checkInAppPremium(isSubscribed : Boolean) {
        Log.v(TAG,"checkInAppPremiumIsSubscribed")
        billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(
                BillingClient.ProductType.INAPP
            ).build()
        ) { res, purchases ->
            Log.v(TAG,"checkInAppPremiumIsSubscribed:RC:"+res.responseCode)
            Log.v(TAG,"checkInAppPremiumIsSubscribed:Size:"+purchases.size)
            when (res.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    val p1 = ArrayList<Purchase>()
                    for (elem in purchases) {
                        if(elem!=null && elem.purchaseState == Purchase.PurchaseState.PURCHASED){
                            val skuList = elem.products
                            for(p in skuList){
                                Log.v(TAG,"checkInAppPremiumIsSubscribed:product:"+p)
                                when(p){
                                    PREMIUM_VERSION_MONTHLY_299 -> {
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION_YEARLY_30 -> {
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION2 -> {
                                        p1.add(elem)
                                    }
                                    PREMIUM_VERSION_MONTHLY -> {
                                        p1.add(elem)
                                    }
                                }
                            }
                        }
                    }
                    Log.v(TAG,"checkInAppPremiumIsSubscribed:Size1:"+p1.isNotEmpty())
                    listener.onInAppPremiumChecked(isSubscribed,p1.isNotEmpty())
                }
                else -> {
                    // isSubscribed is still reported on failure, with the in-app flag forced to
                    // false, and then onError(2) follows.
                    listener.onInAppPremiumChecked(isSubscribed,false)
                    listener.onError(2)
                }
            }
        }
    }

    /**
     * Queries owned INAPP purchases and passes the full unfiltered list to onInAppSubscribed. The
     * boolean is true when inAppProductDetails already holds at least one detail from
     * queryInAppProducts.
     */
    fun checkInAppPurchases() {
        Log.v(TAG,"checkInAppIsSubscribed")
        billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(
                BillingClient.ProductType.INAPP
            ).build()
        ) { res, purchases ->
            Log.v(TAG,"checkInAppIsSubscribed:RC:"+res.responseCode)
            Log.v(TAG,"checkInAppIsSubscribed:Size:"+purchases?.size)
            when (res.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    Log.v(TAG,"checkInAppIsSubscribed:Size1:"+inAppProductDetails.size)
                    listener.onInAppSubscribed(inAppProductDetails.size != 0, purchases)
                }
                else -> {
                    // A failed query sends false with a null purchase list first, then onError(2).
                    listener.onInAppSubscribed(false,null)
                    listener.onError(2)
                }
            }
        }
    }
    /**
     * Only a PURCHASED purchase that is not yet acknowledged is sent. Any other purchase returns
     * silently with no listener callback.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
           // The result arrives asynchronously. OK gives onAcknowledged, and any other code gives
           // onError(6).
           billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
               if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                   listener.onAcknowledged()
               }else{
                   listener.onError(6)
               }
           }
        }
    }
    /**
     * productDetails should come from queryInAppProducts. The purchase outcome is not returned
     * here but arrives later through the update callback built in initBillingClient.
     */
    fun startInAppPurchase(productDetails: ProductDetails){
        val productDetailsParamsList = ImmutableList.of(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(productDetails)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Launch the billing flow
        val billingResult = billingClient!!.launchBillingFlow(context as Activity, billingFlowParams)
        // Only a successful launch is logged. A failed launch result is not reported to the
        // listener.
        if(billingResult.responseCode==BillingClient.BillingResponseCode.OK){
            Log.v(TAG,"startInAppPurchase:0")
            Log.v(TAG,"startInAppPurchase:"+billingResult.debugMessage)
        }
    }
    /**
     * Picks the first offer whose token is non-empty. Example: tokens ["", "tokA", "tokB"] break
     * at index 1 with "tokA". With no offer list, as for an in-app product, or with all tokens
     * empty, offerToken stays empty and onError(7) is reported.
     */
    fun startSubscriptionPurchase(productDetails : ProductDetails){
        var offerToken = ""
        if (productDetails.subscriptionOfferDetails != null) {
            val pdt = productDetails.subscriptionOfferDetails
            val size = pdt!!.size
            Log.v(TAG,"getResponseCode:size"+size)
            for (i in 0 until size) {
                // The subscription flow must be given an offer token, which is why the loop
                // searches subscriptionOfferDetails before building the flow parameters.
                offerToken = productDetails.subscriptionOfferDetails!![i].offerToken
                Log.v(TAG,"getResponseCode:offerToken"+offerToken)
                if (offerToken.isNotEmpty()) break
            }
        }
        if(offerToken.isEmpty()){
            listener.onError(7)
        }else {
            // Set up the billing flow parameters
            val productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productDetails)
                    // the offer token comes from ProductDetails.getSubscriptionOfferDetails()
                    .setOfferToken(offerToken)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // Launch the billing flow
            val billingResult =
                    billingClient!!.launchBillingFlow(context as Activity, billingFlowParams)

            // As with in-app purchases, a launch failure is only left unlogged. The purchase
            // result itself comes through the initBillingClient callback, which also acknowledges
            // it.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.v(TAG, "startSubscriptionPurchase:0")
                Log.v(TAG, "startSubscriptionPurchase:" + billingResult.debugMessage)
            }
        }
    }
}

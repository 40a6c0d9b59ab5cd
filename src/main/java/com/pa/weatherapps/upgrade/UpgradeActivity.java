/*
 * Runs the premium upgrade screen. On the first visit it launches a one-time intro. It connects a
 * BillingManager on each resume and drops the connection on pause. Billing callbacks drive the
 * screen: a premium check stores the premium flag, a missing subscription triggers a product
 * query, and the returned product details fill the monthly and yearly price labels and swap the
 * restore and status views for the purchase cards. Tapping a card starts a subscription purchase
 * for the matching stored product. Errors appear as a toast or, for one response code, as an alert
 * dialog.
 */
package com.pa.weatherapps.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProductDetails;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.res.ResourceIds;
import app.res.LayoutRes;
import res.StringRes;

import app.billing.BillingManager;

public class UpgradeActivity extends Activity {

    /**
     * Created lazily in initBilling and kept across pause and resume; only its connection is
     * dropped and reopened.
     */
    private BillingManager billingManager;
    /**
     * Both stay null until updatePrices sees a product whose id matches, and purchaseOption passes
     * them straight to the billing manager.
     */
    private ProductDetails monthlyProduct, yearlyProduct;
    private CardView restoreCard, monthlyCard, yearlyCard, unavailableCard;
    private TextView yearlyPriceText, statusText, monthlyPriceText, subscribeHintText;

    private void onTermsClick(View view) {
        openTermsOfUse();
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    /**
     * Restoring only reconnects the billing manager; any results come back through the same
     * listener used on resume.
     */
    private void onRestoreClick(View view) {
        restorePurchases();
    }

    private void onComingSoonClick(View view) {
        Toast.makeText(this, this.getString(StringRes.coming_soon), Toast.LENGTH_SHORT).show();
    }

    /**
     * Attached to the unavailable card only by showSubscriptionOptions, where it replaces the
     * coming-soon toast the card shows before products load.
     */
    private void onUnavailableClick(View view) {
        showToastMessage("This option is no longer available");
    }

    private void onMonthlyClick(View view) {
        purchaseOption(0);
    }

    private void onYearlyClick(View view) {
        purchaseOption(1);
    }

    /**
     * Index 0 buys the monthly product and 1 the yearly one; any other value does nothing. The
     * matching field must already have been filled by updatePrices.
     */
    private void purchaseOption(int optionSelected) {
        if (optionSelected == 0) {
            billingManager.startSubscriptionPurchase(monthlyProduct);
        } else if (optionSelected == 1) {
            billingManager.startSubscriptionPurchase(yearlyProduct);
        }
    }

    private void showToastMessage(String msgString) {
        Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
    }

    /**
     * The title comes from the first argument and the message from the second; the OK button has
     * no listener, so tapping it only dismisses the dialog.
     */
    private void showAlert(String address, String ex) {
        Log.d("UpgradeAct1", "upgradeToPremiumDialog::upgradeToPremiumDialog");
        new AlertDialog.Builder(this).setTitle(address)
                .setMessage(ex)
                .setNegativeButton(StringRes.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_upgrade);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag defaults to true, so the intro appears on the first visit and not again once
        // the flag is written false below.
        boolean bTutorial = prefs.getBoolean("fotocastUpgradeInfo", true);

        if (bTutorial)  // show intro flag
        {
            // The intro is started on top of this activity, so this screen is underneath it when
            // the intro finishes.
            Intent i = new Intent(this, UpgradeIntroActivity.class);
            startActivity(i);
            SharedPreferences.Editor editor = prefs.edit();


            editor.putBoolean("fotocastUpgradeInfo", false);

            // apply() writes to disk asynchronously, but the in-memory value changes at once, so
            // an immediate re-entry already reads false.
            editor.apply();
        }

        subscribeHintText = (TextView) findViewById(ResourceIds.subscribe_hint);
        yearlyCard = (CardView) findViewById(ResourceIds.yearly_card);
        monthlyCard = (CardView) findViewById(ResourceIds.monthly_card);
        yearlyPriceText = (TextView) findViewById(ResourceIds.yearly_price);
        monthlyPriceText = (TextView) findViewById(ResourceIds.monthly_price);
        restoreCard = (CardView) findViewById(ResourceIds.restore_card);
        statusText = (TextView) findViewById(ResourceIds.status_text);
        unavailableCard = (CardView) findViewById(ResourceIds.unavailable_card);


        findViewById(ResourceIds.terms_of_use).setOnClickListener(this::onTermsClick);
        findViewById(ResourceIds.privacy_policy).setOnClickListener(this::onPrivacyClick);
        // The purchase cards get no listeners here; showSubscriptionOptions wires them once prices
        // are known.
        restoreCard.setOnClickListener(this::onRestoreClick);
        // Until products load, the unavailable card only shows the coming-soon toast.
        unavailableCard.setOnClickListener(this::onComingSoonClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.disconnect();
    }

    @Override
    public void onPause() {
        // Disconnecting on pause pairs with initBilling on resume, so the billing connection is
        // open only while this screen is in the foreground.
        if (billingManager != null) {
            billingManager.disconnect();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initBilling();
    }

    /**
     * Takes the first subscription offer and returns the formatted price of its last pricing
     * phase: with phases [free trial, recurring], the recurring price is chosen. A null offer list
     * yields null. An empty list, or any exception such as an offer with no phases (get(-1)),
     * falls back to the monthly_price string resource.
     */
    private String formatPrice(ProductDetails details) {
        String price;

        try {
            if (details.getSubscriptionOfferDetails() == null) price = null;
            else if (!details.getSubscriptionOfferDetails().isEmpty()) {
                List<ProductDetails.PricingPhase> pricingPhaseList = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                price = pricingPhaseList.get(pricingPhaseList.size() - 1).getFormattedPrice();
                Log.e("UpgradeAct1", "subsProductDetailsLists 123:price" + price);
            } else price = getResources().getString(StringRes.monthly_price);
        } catch (Exception ex) {
            Log.e("UpgradeAct1", "subsProductDetailsLists :error" + ex.getMessage());
            price = getResources().getString(StringRes.monthly_price);
        }

        return price;
    }

    private void initBilling() {
        // The manager and its listener are built only once; later resumes reuse them and only
        // reinitialize the client and reconnect.
        if (billingManager == null)
            billingManager =
                    new BillingManager(this, 1, new BillingManager.BillingListener() {

                        private void showErrorOnUi(int response, String msg) {
                            // Response code 99 gets the payment account alert; every other code
                            // becomes a toast of the form message::code, e.g. message "Failed"
                            // with code 3 shows "Failed::3".
                            if (response == 99) {
                                showAlertStatic(UpgradeActivity.this, getResources().getString(StringRes.payment_account_error), getResources().getString(StringRes.payment_error));

                            } else {
                                UpgradeActivity.showToast(UpgradeActivity.this, msg + "::" + response);
                            }
                        }

                        @Override
                        public void onError(int response) {
                            String msg = getBillingManager(UpgradeActivity.this).getErrorMessage(response);
                            Log.v("UpgradeAct1", "billingError:" + msg);
                            // The message is looked up on the calling thread, but the alert or
                            // toast is posted to the UI thread.
                            runOnUiThread(() -> showErrorOnUi(response, msg));

                        }

                        @Override
                        public void onAcknowledged() {

                        }

                        @Override
                        public void onInAppPremiumChecked(boolean isInAppPremium, boolean isSubscription) {
                            // Either a one-time premium purchase or an active subscription counts
                            // as premium.
                            boolean finalIsPremium = isInAppPremium || isSubscription;
                            WeatherUtilities.setPremiumFlag(UpgradeActivity.this, finalIsPremium, getResources().getString(StringRes.app_name), true);
                        }

                        @Override
                        public void onInAppSubscribed(boolean b, List productDetailsList) {

                        }

                        @Override
                        public void onSubscriptionChecked(final boolean isSubscription) {
                            // Subscription products are queried only when no subscription is
                            // found.
                            if (!isSubscription) {
                                Log.e("UpgradeAct1", "isSubscribed: + queryAvaliableSubsProducts");
                                getBillingManager(UpgradeActivity.this).querySubsProducts();
                            }
                        }

                        @Override
                        public void onProductDetails(List productDetailsList) {

                        }

                        @Override
                        public void onPremiumDetails(final ArrayList premiumDetailsList) {
                            // A null or empty list shows a toast and skips updatePrices, so the
                            // purchase cards are not revealed through this path.
                            if ((premiumDetailsList == null) || premiumDetailsList.isEmpty()) {
                                showToastMessage("Some issue in loading product details");
                            } else {
                                updatePrices(premiumDetailsList);
                            }
                        }
                    });
        // Both calls run on every resume, including when the manager already exists.
        billingManager.initBillingClient();
        billingManager.connect();
    }

    private void restorePurchases() {
        try {
            // Any exception from reconnecting is logged, not shown to the user.
            billingManager.connect();
        } catch (Exception e) {
            Log.e("UpgradeAct1", Objects.requireNonNull(e.getLocalizedMessage()));
        }
    }

    /**
     * Hides the restore card, status text and unavailable card, shows the hint and both purchase
     * cards, and only then attaches the purchase click handlers, so a card cannot start a purchase
     * through this screen before this method has run.
     */
    public void showSubscriptionOptions() {
        restoreCard.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        unavailableCard.setVisibility(View.GONE);

        subscribeHintText.setVisibility(View.VISIBLE);
        yearlyCard.setVisibility(View.VISIBLE);
        monthlyCard.setVisibility(View.VISIBLE);

        unavailableCard.setOnClickListener(this::onUnavailableClick);
        monthlyCard.setOnClickListener(this::onMonthlyClick);
        yearlyCard.setOnClickListener(this::onYearlyClick);
    }

    public void openTermsOfUse() {
        String url = "https://www.appmaker.example/mobile-app-terms-of-use/";
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public void openPrivacyPolicy() {
        String url = "https://appmaker.example/privacy-policy-app/";
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    // Fills in the subscription prices from the loaded product details
    public void updatePrices(ArrayList premiumDetailsList) {

        // Products are matched by id, ignoring case; other ids are logged and skipped. The cards
        // are revealed once after the loop, on the UI thread, whether or not either id matched.
        if (!premiumDetailsList.isEmpty()) {
            try {
                for (int ii = 0; ii < premiumDetailsList.size(); ++ii) {
                    ProductDetails productDetail =
                            (ProductDetails) premiumDetailsList.get(ii);
                    Log.e("UpgradeAct1", "productDetail::" + productDetail.getProductId());
                    // formatPrice runs for every product before the id check, so unmatched
                    // products are priced too.
                    String price = formatPrice(productDetail);
                    // 0 = monthly, 1 = yearly
                    if (productDetail.getProductId().equalsIgnoreCase("monthlypremium")) {
                        monthlyProduct = productDetail;
                        String priceMonthly = WeatherUtilities.formatWithUnit(price, 0, "");
                        monthlyPriceText.setText(priceMonthly);
                    } else if (productDetail.getProductId().equalsIgnoreCase("premiumyearly30")) {
                        yearlyProduct = productDetail;
                        String priceYearly = WeatherUtilities.formatWithUnit(price, 1, "");
                        yearlyPriceText.setText(priceYearly);
                    }
                }
                runOnUiThread(this::showSubscriptionOptions);
            } catch (Exception e) {
                // If anything in the loop throws, fixed fallback strings are shown and
                // showSubscriptionOptions is skipped, leaving the cards as they were.
                monthlyPriceText.setText("$4.99 USD");
                yearlyPriceText.setText("$2.50 USD");
            }
        } else {
            monthlyPriceText.setText("$4.99 USD");
            yearlyPriceText.setText("$2.50 USD");
        }
    }

    /**
     * These static accessors let the anonymous billing listener reach this activity's manager,
     * toast and alert through an explicit instance.
     */
    static BillingManager getBillingManager(UpgradeActivity upgradeActivity) {
        return upgradeActivity.billingManager;
    }

    static void showToast(UpgradeActivity upgradeActivity, String s) {
        upgradeActivity.showToastMessage(s);

    }

    static void showAlertStatic(UpgradeActivity upgradeActivity, String s, String payment_error) {
        upgradeActivity.showAlert(s, payment_error);

    }

}

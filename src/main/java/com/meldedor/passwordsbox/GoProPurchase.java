/*
 * Pro upgrade through Google Play Billing. "check" asks for the owned in-app purchases and keeps
 * in "patterns_to_devices" whether the Pro item is among them; "purchase" launches the purchase
 * flow for the item, and a purchase that comes back purchased is acknowledged and unlocks Pro.
 */
package com.meldedor.passwordsbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Holds one BillingClient at a time: each Purchase_Pro call replaces it, and this object is the
 * client's purchase listener, so onPurchasesUpdated acknowledges through whichever client was
 * built last.
 */
public class GoProPurchase implements PurchasesUpdatedListener {

    private final Context context;
    private final Activity activity;
    private final SharedPreferences myPreferences;
    private BillingClient billingClient;

    public GoProPurchase(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * mode chooses the work once connected: "check" refreshes the stored Pro flag and "purchase"
     * opens the purchase flow for item. Any other mode connects and does nothing more.
     */
    public void Purchase_Pro(final String item, final String mode) {
        // Ends the client from an earlier call before building a new one, so it is not left
        // connected.
        BillingEndConnection();
        // setListener(this) routes the results of a launched purchase flow to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Without a connection nothing changes: the stored Pro state stays as it was.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                if (mode.equals("check")) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                return;
                            }
                            boolean owned = false;
                            for (Purchase purchase : purchases) {
                                // A purchase counts only when it lists item among its SKUs and is
                                // PURCHASED, so a pending purchase leaves owned false.
                                if (purchase.getSkus().contains(item)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    owned = true;
                                }
                            }
                            // The flag is written whether owned is true or false, so an item no
                            // longer returned by the query clears Pro on the next check. A failed
                            // query returns early and keeps the old value.
                            myPreferences.edit().putBoolean("patterns_to_devices", owned).apply();
                        }
                    });
                }
                if (mode.equals("purchase")) {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Collections.singletonList(item))
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> details) {
                            // Only the first SkuDetails is used. With an error or no details, the
                            // flow is not launched and the user sees nothing.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && details != null && !details.isEmpty()) {
                                billingClient.launchBillingFlow(activity,
                                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                            }
                        }
                    });
                }
            }

            // A lost connection is not retried; the next Purchase_Pro call builds a new client.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled flow or an error arrives with a non-OK code and changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Unacknowledged purchases are acknowledged here. The response is ignored, so a
                // failed acknowledgement does not stop Pro being unlocked below.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                                }
                            });
                }
                // Every purchase in the PURCHASED state that reaches this listener sets the flag.
                // Pending ones wait for a later update.
                myPreferences.edit().putBoolean("patterns_to_devices", true).apply();
            }
        }
    }

    /**
     * Does nothing before the first Purchase_Pro, when no client exists yet.
     */
    public void BillingEndConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}

// Stands in for Google Play Billing Library 1.x (com.android.billingclient.api), which needs the Play
// Store. Every product asked for is listed, priced by the system property "billing.price". The
// account pays for nothing: a purchase flow ends as cancelled by the user (code 1). Only test code
// can switch it to paid (the package-private field "paid"): then a flow buys the product, which stays
// owned (code 7 for another flow) until consumed by its purchase token. Callbacks run at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    static boolean paid;
    /** The account's purchases not yet consumed, shared by every client. */
    private static final List<Purchase> owned = new ArrayList<>();
    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(0);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, System.getProperty("billing.price", "0,99 €")));
        }
        listener.onSkuDetailsResponse(0, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            listener.onPurchasesUpdated(1, null);
            return 0;
        }
        String sku = params.skuDetails.getSku();
        for (Purchase owning : owned) {
            if (owning.getSku().equals(sku)) {
                listener.onPurchasesUpdated(7, null);
                return 7;
            }
        }
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        listener.onPurchasesUpdated(0, Collections.singletonList(purchase));
        return 0;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        int code = 8;
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                code = 0;
            }
        }
        listener.onConsumeResponse(code, purchaseToken);
    }
}

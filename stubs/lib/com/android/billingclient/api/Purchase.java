// Stands in for Play Billing 1.x's Purchase (com.android.billingclient.api): one purchase, read from
// its original JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads a purchase's fields from its JSON; getSku is package-private here, unlike the library's
 * public getSku.
 */
public class Purchase {
    private final String json;
    private final JSONObject parsed;

    Purchase(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
    }

    public String getOrderId() {
        return parsed.optString("orderId");
    }

    String getSku() {
        return parsed.optString("productId");
    }

    public long getPurchaseTime() {
        return parsed.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

/*
 * Wraps the Play Billing client in one shared instance that loads product details and carries each
 * in-app purchase through receipt validation to consumption. init must run before the first
 * getInstance call, because the constructor reads the stored context and throws without it.
 * queryProducts connects, retries on disconnect, and then hands the SKU details or an error to the
 * caller's QueryCallback. Purchases reported by the client go through handlePurchase, which reuses
 * or creates a PurchaseReceipt, validates it with ReceiptValidator if needed and then consumes it.
 * refresh replays those same two stages for stored receipts. callback and retryCount belong to the
 * latest query only.
 */
package com.garrilor.cheerapplife.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garrilor.cheerapplife.receipt.ReceiptValidator;
import com.garrilor.cheerapplife.model.PurchaseReceipt;

import java.util.Date;
import java.util.List;

public class BillingManager {
    private static BillingManager instance;
    /**
     * Set once by init and kept static, because the private constructor reads it before any
     * instance exists.
     */
    private static volatile Context appContext;
    private final BillingClient billingClient;
    private QueryCallback callback;
    /**
     * Counts the reconnection attempts made for the current query and is reset by queryProducts.
     */
    private int retryCount = 0;
    /**
     * Optional, and told after each successful consumption; when it is null nobody is told.
     */
    private ConsumeCallback listener;

    /**
     * Reserved product IDs that Google Play answers with fixed test results instead of real
     * purchases.
     */
    public final static String[] TEST_PURCHASES = new String[] {
            "android.test.purchased",
            "android.test.canceled",
            "android.test.refunded",
            "android.test.item_unavailable",
    };
    public interface QueryCallback {
        void onDetailsLoaded(List<SkuDetails> detailsList);
        void onError();
    }
    public interface ConsumeCallback {
        void onConsumed();
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }
    /**
     * Only the first call stores a context, and later calls return at once, even with null. The
     * application context is preferred so the static field does not keep an Activity alive; the
     * given context is used only when it has none.
     */
    public static synchronized void init(Context context) {
        if (appContext == null) {
            if (context == null) throw new IllegalArgumentException("Non-null context required.");
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
    }
    private BillingManager() {
        if (appContext == null) throw new IllegalArgumentException("Must call init method first passing the context.");
        billingClient = BillingClient.newBuilder(appContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Response code 0 means OK; an OK response with a null purchase list is ignored.
                if (responseCode == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (responseCode == 7) {
                    // item already owned: process the stored in-app purchases
                    List<Purchase> purchasesResult = billingClient.queryPurchases("inapp").getPurchasesList();
                    for (Purchase purchase : purchasesResult) {
                        handlePurchase(purchase);
                    }
                }
            }
        }).build();
    }
    public void setListener(ConsumeCallback listener) {
        this.listener = listener;
    }
    /**
     * Replaces any earlier callback, because the connection and query listeners read the field, so
     * an older query still in flight reports to this newest callback.
     */
    public void queryProducts(final List<String> productIDs, final QueryCallback callback) {
        this.callback = callback;
        retryCount = 0;
        connectAndQuery(productIDs);
    }
    private void connectAndQuery(final List<String> productIDs) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int resultCode) {
                // A setup failure reports an error without retrying; only a disconnect goes
                // through retryConnection.
                if (resultCode == 0) {
                    querySkuDetails(productIDs);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                retryConnection(productIDs);
            }
        });
    }
    private void retryConnection(final List<String> productIDs) {
        // Allows three reconnects: at counts 0, 1 and 2 it raises the count and reconnects, so the
        // fourth disconnect, at count 3, reports onError.
        if (retryCount < 3) {
            retryCount++;
            try {
                // Blocks the thread running the disconnect callback for one second; an interrupt
                // is only printed and the reconnect still happens.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connectAndQuery(productIDs);
        } else {
            callback.onError();
        }
    }
    private void querySkuDetails(List<String> productIDs) {
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried here, not subscriptions.
        params.setSkusList(productIDs).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int resultCode, List<SkuDetails> skuDetailsList) {
                if (resultCode == 0 && skuDetailsList != null) {
                    callback.onDetailsLoaded(skuDetailsList);
                } else {
                    callback.onError();
                }
            }
        });
    }
    /**
     * Nothing is returned here; the outcome arrives later in the PurchasesUpdatedListener built in
     * the constructor.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails item) {
        BillingFlowParams flowParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(item).build();
        billingClient.launchBillingFlow(activity, flowParams);
    }
    private void handlePurchase(final Purchase purchase) {
        final String orderId = purchase.getOrderId();
        // Looks up by order ID so that a purchase reported again, for example through the
        // already-owned path, reuses its stored receipt instead of creating a second one.
        PurchaseReceipt receipt = PurchaseReceipt.findByOrderId(orderId);
        if (receipt == null) {
            String data = purchase.getPurchaseToken();
            receipt = PurchaseReceipt.create(
                    orderId, purchase.getOriginalJson(),
                    data, new Date(purchase.getPurchaseTime())
            );
        }
        // A receipt that is already validated skips the validator and goes straight to
        // consumption.
        if (receipt.isValidated()) {
            consumePurchase(receipt);
        } else {
            savePurchase(receipt);
        }
    }
    private void savePurchase(final PurchaseReceipt receipt) {
        new ReceiptValidator(new ReceiptValidator.ValidationCallback() {
            @Override
            public void onValidated(String result) {
                consumePurchase(receipt);
            }

            // Nothing is done on failure, so this class neither consumes nor changes the receipt.
            @Override
            public void onFailed() {

            }
        }).validate(receipt);
    }
    /**
     * Receipts waiting for consumption are consumed first; then unvalidated receipts are sent for
     * validation, and each one is consumed once its validation succeeds.
     */
    public void refresh() {
        List<PurchaseReceipt> receipts = PurchaseReceipt.listPendingConsumption();
        for (PurchaseReceipt receipt : receipts) {
            consumePurchase(receipt);
        }
        receipts = PurchaseReceipt.listUnvalidated();
        for (PurchaseReceipt receipt: receipts) {
            savePurchase(receipt);
        }
    }
    private void consumePurchase(final PurchaseReceipt receipt) {
        billingClient.consumeAsync(receipt.getProductId(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // Only a response of 0 marks the receipt consumed and tells the listener; any
                // other code leaves the receipt as it was.
                if (responseCode == 0) {
                    receipt.markConsumed();
                    if (listener != null) {
                        listener.onConsumed();
                    }
                }
            }
        });
    }
}

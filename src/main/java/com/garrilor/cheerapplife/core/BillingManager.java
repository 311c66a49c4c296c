package com.garrilor.cheerapplife.core;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.garrilor.cheerapplife.receipt.ReceiptValidator;
import com.garrilor.cheerapplife.model.PurchaseReceipt;

import java.util.Date;
import java.util.List;

/**
 * Call init before getInstance; the constructor throws otherwise.
 */
public class BillingManager {
    private static BillingManager instance;
    /**
     * Volatile so that the context set in synchronized init is visible to threads that read it
     * outside the lock.
     */
    private static volatile Context appContext;
    private final b_2 billingClient;
    private QueryCallback callback;
    /**
     * Counts reconnect attempts per query; queryProducts resets it to zero.
     */
    private int retryCount = 0;
    private ConsumeCallback listener;

    public final static String[] TEST_PURCHASES = new String[] {
            "android.test.purchased",
            "android.test.canceled",
            "android.test.refunded",
            "android.test.item_unavailable",
    };
    public interface QueryCallback {
        void onDetailsLoaded(List<i> detailsList);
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
     * Only the first non-null context is kept; later calls are ignored. The application context is
     * preferred so that no Activity is held.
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
        billingClient = b_2.a(appContext).a(new h() {
            @Override
            public void a(int responseCode, List<g> purchases) {
                if (responseCode == 0 && purchases != null) {
                    for (g purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (responseCode == 7) {
                    // item already owned: process the stored in-app purchases
                    List<g> purchasesResult = billingClient.a("inapp").a();
                    for (g purchase : purchasesResult) {
                        handlePurchase(purchase);
                    }
                }
            }
        }).a();
    }
    public void setListener(ConsumeCallback listener) {
        this.listener = listener;
    }
    public void queryProducts(final List<String> productIDs, final QueryCallback callback) {
        this.callback = callback;
        retryCount = 0;
        connectAndQuery(productIDs);
    }
    /**
     * A lost connection retries; a failed setup code reports an error straight away.
     */
    private void connectAndQuery(final List<String> productIDs) {
        billingClient.a(new d() {
            @Override
            public void a(int resultCode) {
                if (resultCode == 0) {
                    querySkuDetails(productIDs);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void a() {
                retryConnection(productIDs);
            }
        });
    }
    /**
     * At most 3 retries, one second apart. This sleeps on the calling thread, so 3 retries block
     * for about 3 seconds.
     */
    private void retryConnection(final List<String> productIDs) {
        if (retryCount < 3) {
            retryCount++;
            try {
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
        final j.a_2 params = j.c();
        params.a(productIDs).a("inapp");
        billingClient.a(params.a(), new k() {
            @Override
            public void a(int resultCode, List<i> skuDetailsList) {
                if (resultCode == 0 && skuDetailsList != null) {
                    callback.onDetailsLoaded(skuDetailsList);
                } else {
                    callback.onError();
                }
            }
        });
    }
    public void launchPurchaseFlow(Activity activity, i item) {
        e flowParams = e
            .i()
            .a(item).a();
        billingClient.a(activity, flowParams);
    }
    /**
     * A receipt is reused by order id, so a repeated purchase delivery makes no second record.
     * Validated receipts are consumed; others are validated first.
     */
    private void handlePurchase(final g purchase) {
        final String orderId = purchase.a();
        PurchaseReceipt receipt = PurchaseReceipt.findByOrderId(orderId);
        if (receipt == null) {
            String data = purchase.c();
            receipt = PurchaseReceipt.create(
                    orderId, purchase.d(),
                    data, new Date(purchase.b())
            );
        }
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

            @Override
            public void onFailed() {

            }
        }).validate(receipt);
    }
    /**
     * Consumes receipts that are pending consumption, then revalidates unvalidated ones.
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
    /**
     * The receipt is marked consumed only on response code 0; on failure it stays pending for
     * refresh.
     */
    private void consumePurchase(final PurchaseReceipt receipt) {
        billingClient.a(receipt.getProductId(), new f() {
            @Override
            public void a(int responseCode, String purchaseToken) {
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

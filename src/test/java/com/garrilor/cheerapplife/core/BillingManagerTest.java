/*
 * Runs BillingManager's purchase path against the billing client the tests control and the local
 * backend. In a paid purchase the receipt is stored in Realm, validated at the backend (which
 * credits extra seconds to the user), then consumed, and only then is the listener called. A
 * receipt whose validation failed stays unvalidated until refresh retries it.
 */
package com.garrilor.cheerapplife.core;

import static backend.TestBackend.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import backend.TestBackend;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.garrilor.cheerapplife.model.PurchaseReceipt;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final List<SkuDetails> products = new ArrayList<>();
    /**
     * A created activity is enough to host the purchase flow, so it is never set up.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    /**
     * Counts consumption callbacks, which the tests wait on.
     */
    private int consumed;

    @Before
    public void listProducts() {
        BillingManager.getInstance().setListener(() -> consumed++);
        // The tests index products right away without waiting, so they rely on this callback
        // having run during the before step. onError leaves the list empty.
        BillingManager.getInstance().queryProducts(asList("extra_time_300", "extra_time_600"), new BillingManager.QueryCallback() {
            @Override public void onDetailsLoaded(List<SkuDetails> detailsList) { products.addAll(detailsList); }
            @Override public void onError() { }
        });
    }

    // Only test code may switch the billing stand-in to paid.
    public static void setPaid(boolean paid) throws Exception {
        // paid is a static boolean on BillingClient, so it is set with a null owner. TestBackend
        // resets it to false after each test.
        Field field = BillingClient.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    private int extraSeconds() {
        // The user's extra seconds as the backend has credited them.
        return (Integer) backend.call(backend.token, "GET", "/api/user/" + backend.userId + "/", null).get("seconds");
    }

    @Test
    public void queryProductsListsThemAndAnUnpaidFlowStoresNoReceipt() {
        // Products come back in the order they were asked for.
        assertEquals("extra_time_600", products.get(1).getSku());
        BillingManager.getInstance().launchPurchaseFlow(activity, products.get(0));
        // Without payment the flow stores no receipt at all.
        assertEquals(0, Realm.getDefaultInstance().where(PurchaseReceipt.class).count());
    }

    @Test
    public void paidPurchaseIsStoredValidatedAtTheBackendAndConsumed() throws Exception {
        setPaid(true);
        BillingManager.getInstance().launchPurchaseFlow(activity, products.get(0));
        await(() -> consumed == 1);
        // Once consumed, the receipt is neither unvalidated nor pending consumption, and it stays
        // stored. The 300-second product adds 300 seconds.
        assertEquals(0, PurchaseReceipt.listUnvalidated().size() + PurchaseReceipt.listPendingConsumption().size());
        assertEquals(1, Realm.getDefaultInstance().where(PurchaseReceipt.class).count());
        assertEquals(300, extraSeconds());
    }

    @Test
    public void refreshRetriesAReceiptWhoseValidationFailed() throws Exception {
        setPaid(true);
        String backendUrl = System.getProperty("api.base.url");
        // Port 1 on the loopback address has nothing listening, so validation fails. The real URL
        // is restored right after the launch call.
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        BillingManager.getInstance().launchPurchaseFlow(activity, products.get(1));
        System.setProperty("api.base.url", backendUrl);
        // The receipt is stored but still unvalidated.
        assertEquals(1, PurchaseReceipt.listUnvalidated().size());

        // With the working URL, refresh validates the stored receipt and consumes it, which
        // credits the 600 seconds.
        BillingManager.getInstance().refresh();
        await(() -> consumed == 1);
        assertEquals(600, extraSeconds());
    }
}

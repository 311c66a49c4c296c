/*
 * Syncs the test backend into the local store, then opens InAppPurchaseActivity and checks its
 * product rows, that tapping a product stores no PurchaseReceipt, and that the refuse button
 * finishes the screen with RESULT_CANCELED. The billing.price system property sets the price the
 * rows show, and the test clears it at its end.
 */
package com.garrilor.cheerapplife.view.cheer.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.sync.SyncController;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.PurchaseReceipt;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The purchase screen lists the stored categories' products; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseScreenTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void productsAreListedATapBuysNothingUnpaidAndRefuseCancels() throws Exception {
        Calls sync = new Calls();
        SyncManager.getInstance().syncAll(sync.of(SyncController.SyncCallback.class));
        // Each next() gives the name of the next callback the sync made; spinning until onFinished
        // makes sure the categories are stored before the screen reads them.
        while (!sync.next().equals("onFinished")) { }
        // Set before setup() builds the screen, so the rows are created with this price.
        System.setProperty("billing.price", "1,99 €");
        ActivityController<InAppPurchaseActivity> screen = Robolectric.buildActivity(InAppPurchaseActivity.class).setup();
        InAppPurchaseActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.recycler_in_app_purchase);
        // getChildCount counts only the rows laid out, so all three fit on the screen here.
        assertEquals(3, list.getChildCount());
        assertEquals("5 minutos", ((TextView) list.getChildAt(0).findViewById(R.id.text_item_in_app_purchase_type)).getText());
        assertEquals("1,99 €", ((TextView) list.getChildAt(2).findViewById(R.id.text_item_in_app_purchase_price)).getText());

        list.getChildAt(0).performClick();
        // No receipt in Realm means the tap did not complete a purchase; the screen also stays
        // open.
        assertEquals(0, Realm.getDefaultInstance().where(PurchaseReceipt.class).count());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.in_app_purchase_btn_refuse).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cleared so later tests in the same JVM do not see this price.
        System.clearProperty("billing.price");
    }
}

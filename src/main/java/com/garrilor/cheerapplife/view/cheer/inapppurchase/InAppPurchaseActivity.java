/*
 * Shows a purchasable product for every stored category and passes a tapped product to the shared
 * billing manager. Each time the screen resumes, it collects the category product ids, asks the
 * billing manager for their store details behind a loading dialog, and hands the result to the
 * adapter. The adapter reports taps back through onPurchaseClick. The refuse button closes the
 * screen with a cancelled result.
 */
package com.garrilor.cheerapplife.view.cheer.inapppurchase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.ProfileRepository;
import com.garrilor.cheerapplife.core.BillingManager;
import com.garrilor.cheerapplife.model.Category;

import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseActivity extends AppCompatActivity
        implements InAppPurchaseAdapter.PurchaseListener {

    @BindView(R.id.recycler_in_app_purchase)
    RecyclerView recyclerView;
    @BindView(R.id.in_app_purchase_btn_refuse)
    Button refuseButton;

    private InAppPurchaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        ButterKnife.bind(this);
        // The activity is the adapter's purchase listener, so a tap on a row comes back to
        // onPurchaseClick.
        adapter = new InAppPurchaseAdapter(this);
        recyclerView.setAdapter(adapter);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A consumed purchase refreshes the profile's time and closes the screen with RESULT_OK.
        // MainActivity sets its own listener again when it resumes.
        BillingManager.getInstance().setListener(new BillingManager.ConsumeCallback() {
            @Override
            public void onConsumed() {
                new ProfileRepository().refreshProfile();
                setResult(RESULT_OK);
                finish();
            }
        });
        // Loading here rather than in onCreate queries the product details again every time the
        // screen returns to the foreground, for example after a purchase flow.
        loadProducts();
    }

    private void loadProducts() {
        DialogHelper.showLoadingDialog(this);
        List<String> ids = new ArrayList<>();
        // One id per stored category; with no categories the query is made with an empty list.
        for (Category category : Category.findAll()) {
            ids.add(category.getAndroidIdText());
        }

        BillingManager.getInstance().queryProducts(ids, new BillingManager.QueryCallback() {
            @Override
            public void onDetailsLoaded(List<SkuDetails> purchaseList) {
                DialogHelper.dismissProgressDialog();
                adapter.setPurchases(purchaseList);
            }

            @Override
            public void onError() {
                DialogHelper.dismissProgressDialog();
                // When the activity is already closing, no error dialog is shown, because the
                // dialog would have no live window to attach to.
                if (!isFinishing()) {
                    DialogHelper.showErrorDialog(
                            InAppPurchaseActivity.this,
                            getString(R.string.extra_time_purchase_error));
                }
            }
        });
    }

    @Override
    public void onPurchaseClick(SkuDetails purchase) {
        BillingManager.getInstance().launchPurchaseFlow(this, purchase);
    }
}

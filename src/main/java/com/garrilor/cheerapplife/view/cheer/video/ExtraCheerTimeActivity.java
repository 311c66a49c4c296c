/*
 * Offers the user either to cancel or to open InAppPurchaseActivity for extra cheer time. The
 * purchase screen's result, whether OK or cancelled, closes this screen too, so the user returns
 * to whatever started it.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.view.cheer.inapppurchase.InAppPurchaseActivity;

public class ExtraCheerTimeActivity extends AppCompatActivity
{

    @BindView(R.id.extra_time_cancel_cheers_button)
    Button cancelBtn;
    @BindView(R.id.extra_time_cheers_purchase_button)
    Button purchaseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_cheer_time);
        ButterKnife.bind(this);

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        purchaseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ExtraCheerTimeActivity.this, InAppPurchaseActivity.class);
                // Request code 0 is not checked in onActivityResult, which acts on the result code
                // alone.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result code, such as a custom one, leaves this screen open.
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
        {
            finish();
        }
    }
}

/*
 * Shows the theme purchase layout with a discard button that only closes the activity; ButterKnife
 * fills backBtn from the layout when bind runs.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;

public class BuyCheerThemeActivity extends AppCompatActivity {

    @BindView(R.id.buy_cheer_theme_btn_discard)
    Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cheer_theme);

        // bind must run after setContentView, because it looks up views in the inflated layout;
        // until it runs, backBtn is null.
        ButterKnife.bind(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

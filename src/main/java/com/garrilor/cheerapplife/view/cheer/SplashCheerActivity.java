/*
 * Shows a splash screen whose back button closes it and whose start button opens
 * EditOrCreateCheerActivity. setContentView must run before ButterKnife.bind, because binding
 * looks up startBtn and backBtn in the inflated layout. The click listeners are attached only
 * after binding so that both fields are set.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;

public class SplashCheerActivity extends AppCompatActivity {

    @BindView(R.id.splash_cheers_button) Button startBtn;
    @BindView(R.id.splash_cheers_back_button) ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_cheer);

        ButterKnife.bind(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The splash activity is not finished here, so it stays below the new screen and
                // is shown again on return.
                Intent intent = new Intent(getApplicationContext(),
                        EditOrCreateCheerActivity.class);
                startActivity(intent);
            }
        });
    }
}

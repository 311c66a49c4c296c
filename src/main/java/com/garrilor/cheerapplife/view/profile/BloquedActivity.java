/*
 * Shows a single list whose rows come from an AppUserAdapter built with this activity as its
 * context, and a back button that only finishes the activity. Both views are looked up by
 * ButterKnife, so they are usable only after the bind call in onCreate.
 */
package com.garrilor.cheerapplife.view.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;

public class BloquedActivity extends AppCompatActivity {

    @BindView(R.id.blocked_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.blocked_back_btn)
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before binding, since binding searches this layout for
        // blocked_recycler and blocked_back_btn.
        setContentView(R.layout.activity_bloqued);

        //bind
        ButterKnife.bind(this);

        //adapter
        AppUserAdapter appUserAdapter = new AppUserAdapter(this);
        recyclerView.setAdapter(appUserAdapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });






    }
}

/*
 * Notification list screen. onCreate binds the views, makes the back button finish the activity,
 * then attaches a NotificationAdapter created with no arguments to the RecyclerView.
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

public class NotificationsActivity extends AppCompatActivity {

    @BindView(R.id.notifications_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.notifications_back_btn)
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because binding searches it for
        // notifications_recycler_view and notifications_back_btn.
        setContentView(R.layout.activity_notifications_user);

        //bind
        ButterKnife.bind(this);

        //back btn
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //recyclerView adapter
        NotificationAdapter adapter = new NotificationAdapter();
        // No data is passed in here, so whatever rows appear come from NotificationAdapter itself.
        recyclerView.setAdapter(adapter);



    }
}

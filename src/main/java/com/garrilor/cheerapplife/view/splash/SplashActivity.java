package com.garrilor.cheerapplife.view.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;

/**
 * Full-screen confirmation shared by the account, invitation, block and final-video flows. The int
 * extra TYPE_SPLASH_ACTIVITY_KEY picks the texts: 1 delete account, 2 log out, 3 reject invitation,
 * 4 invitation accepted, 5 final video requested, 6 block user. Subclasses act on confirm; cancel
 * and Back close the screen with RESULT_CANCELED.
 */
public abstract class SplashActivity extends AppCompatActivity {

    // Title, text and confirm label per type; the two that only inform have no cancel button.
    private static final int[][] TEXTS = {
            {R.string.splash_delete_account_title, R.string.splash_delete_account_text, R.string.splash_delete_account_btn},
            {R.string.splash_log_out_title, R.string.splash_log_out_text, R.string.splash_log_out_btn},
            {R.string.splash_reject_invitation_title, R.string.splash_reject_invitation_text, R.string.splash_reject_invitation_btn},
            {R.string.splash_accept_invitation_title, R.string.splash_accept_invitation_text, R.string.splash_continue_btn},
            {R.string.splash_final_video_title, R.string.splash_final_video_text, R.string.splash_continue_btn},
            {R.string.splash_block_user_title, R.string.splash_block_user_text, R.string.splash_block_user_btn}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        int type = getIntent().getIntExtra("TYPE_SPLASH_ACTIVITY_KEY", 0);
        int[] texts = TEXTS[type - 1];
        ((TextView) findViewById(R.id.splash_title)).setText(texts[0]);
        ((TextView) findViewById(R.id.splash_text)).setText(texts[1]);

        Button confirmBtn = findViewById(R.id.splash_confirm_btn);
        confirmBtn.setText(texts[2]);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        Button cancelBtn = findViewById(R.id.splash_cancel_btn);
        cancelBtn.setVisibility(type == 4 || type == 5 ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected abstract void onConfirm();

    /**
     * Opens the screen as the root of a new task, so Back cannot return to the flow left behind.
     */
    protected void startAsNewTask(Class screen) {
        Intent intent = new Intent(this, screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

package com.garrilor.cheerapplife.view.splash;

import android.content.Intent;

import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;

/**
 * Tells the user the invitation was accepted; continue opens the cheer given as "cheerKey".
 */
public class AcceptInvitationSplash extends SplashActivity {

    @Override
    protected void onConfirm() {
        Intent intent = new Intent(this, MainCheerActivity.class);
        intent.putExtra("cheerKey", getIntent().getIntExtra("cheerKey", 0));
        startActivity(intent);
        finish();
    }
}

package com.garrilor.cheerapplife.view.splash;

/**
 * Asks before blocking a user; the caller blocks only when this returns RESULT_OK.
 */
public class BlockUserSplash extends SplashActivity {

    @Override
    protected void onConfirm() {
        setResult(RESULT_OK);
        finish();
    }
}

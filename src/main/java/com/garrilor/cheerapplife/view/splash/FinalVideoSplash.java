package com.garrilor.cheerapplife.view.splash;

import com.garrilor.cheerapplife.view.main.MainActivity;

/**
 * Tells the user the final video is being made; continue goes back to the cheer list as a new task.
 */
public class FinalVideoSplash extends SplashActivity {

    @Override
    protected void onConfirm() {
        startAsNewTask(MainActivity.class);
    }
}

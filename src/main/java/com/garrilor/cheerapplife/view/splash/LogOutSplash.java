package com.garrilor.cheerapplife.view.splash;

import com.garrilor.cheerapplife.core.NotificationSetup;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.view.login.LoginSelectorActivity;

/**
 * Logs out once confirmed: the profile's setup flag is cleared, push is switched off and the login
 * screen opens as a new task.
 */
public class LogOutSplash extends SplashActivity {

    @Override
    protected void onConfirm() {
        UserProfile.getCurrent().reset();
        NotificationSetup.shutdown();
        startAsNewTask(LoginSelectorActivity.class);
    }
}

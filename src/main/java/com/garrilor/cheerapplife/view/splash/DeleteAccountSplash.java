package com.garrilor.cheerapplife.view.splash;

import com.garrilor.cheerapplife.account.UserDeleter;
import com.garrilor.cheerapplife.core.NotificationSetup;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.view.login.LoginSelectorActivity;

import app.util.DialogHelper;

/**
 * Deletes the account once confirmed. UserDeleter then resets the profile; push is switched off
 * and the login screen opens as a new task.
 */
public class DeleteAccountSplash extends SplashActivity implements UserDeleter.Listener {

    @Override
    protected void onConfirm() {
        DialogHelper.showLoadingDialog(this);
        new UserDeleter(this).delete(UserProfile.getCurrent());
    }

    @Override
    public void onDeleted() {
        DialogHelper.dismissProgressDialog();
        NotificationSetup.shutdown();
        startAsNewTask(LoginSelectorActivity.class);
    }

    @Override
    public void onError(String errorMessage) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, errorMessage);
    }
}

// Stands in for the Facebook SDK 4.x LoginManager (com.facebook.login), which needs Facebook's app
// and servers. A login signs in one local identity at once, whatever the permissions: its user id
// and token come from the system properties "facebook.user_id" and "facebook.access_token".
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        callback.onSuccess(new LoginResult(new AccessToken(
                System.getProperty("facebook.access_token", "local-facebook-token"),
                System.getProperty("facebook.user_id", "1000000000000001"))));
    }
}

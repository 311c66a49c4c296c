/*
 * Starts an email, phone or FacebookLogin sign-in and turns the AuthHandler.Listener results into
 * the simpler ForwardingCallback. Each run method builds a new login object with this instance as
 * its listener, so the results of any of them come back through the three overrides below. On
 * success only the needRegistration flag is passed on, as onFlagChanged.
 */
package com.garrilor.cheerapplife.core;

import com.garrilor.cheerapplife.account.AuthHandler;
import com.garrilor.cheerapplife.account.EmailLogin;
import com.garrilor.cheerapplife.account.FacebookLogin;
import com.garrilor.cheerapplife.account.PhoneVerification;

public class ForwardingListener implements AuthHandler.Listener {
    private ForwardingCallback listener;
    public ForwardingListener(ForwardingCallback listener) {
        this.listener = listener;
    }
    public interface ForwardingCallback {
        void onMessage(String message);
        void onFlagChanged(boolean status);
    }
    public void runFirst(String first, String second) {
        EmailLogin login = new EmailLogin(this);
        login.loginWithEmail(first, second);
    }
    public void runSecond(String first, String second) {
        PhoneVerification login = new PhoneVerification(this);
        login.verifyPhone(first, second);
    }
    public void runThird(String first, String second) {
        FacebookLogin login = new FacebookLogin(this);
        login.loginWithFacebook(first, second);
    }
    @Override
    public void onSuccess(boolean needRegistration) {
        listener.onFlagChanged(needRegistration);
    }
    @Override
    public void onError(String message) {
        listener.onMessage(message);
    }
    @Override
    public void onFieldError(String field, String message) {
        listener.onMessage(message);
    }
}

/*
 * Butterknife view binding for LoginEmailActivity. The constructor assigns the two layouts and the
 * two edit texts, and wires the login and register buttons to actionLogin and actionRegister
 * through debouncing click listeners. unbind removes those listeners and drops the references it
 * holds.
 */
package com.garrilor.cheerapplife.view.login;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class LoginEmailActivity_ViewBinding implements Unbinder {
    private LoginEmailActivity target;

    /**
     * Kept so that unbind can detach the click listeners from these views.
     */
    private View loginButtonView;
    private View registerButtonView;

    public LoginEmailActivity_ViewBinding(LoginEmailActivity target, View source) {
        this.target = target;

        target.emailLayout = Utils.findRequiredViewAsType(source, R.id.login_mail_layout, "field 'emailLayout'", TextInputLayout.class);
        target.txvEmail = Utils.findRequiredViewAsType(source, R.id.txv_login_email_email, "field 'txvEmail'", TextInputEditText.class);
        target.txvPassword = Utils.findRequiredViewAsType(source, R.id.txv_login_email_password, "field 'txvPassword'", TextInputEditText.class);
        target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.login_pw_layout, "field 'passwordLayout'", TextInputLayout
                .class);

        loginButtonView = Utils.findRequiredView(source, R.id.btn_login, "method 'actionLogin'");
        // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap does not send
        // two login requests.
        loginButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionLogin();
            }
        });

        registerButtonView = Utils.findRequiredView(source, R.id.login_email_register_btn, "method 'actionRegister'");
        registerButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionRegister();
            }
        });

    }

    @Override
    public void unbind() {
        LoginEmailActivity target = this.target;
        // A second unbind throws because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txvEmail = null;
        target.txvPassword = null;

        // Detaching the listener stops clicks from reaching the activity after unbind.
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;

        registerButtonView.setOnClickListener(null);
        registerButtonView = null;
    }
}

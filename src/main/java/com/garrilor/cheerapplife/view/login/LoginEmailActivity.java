/*
 * Collects an email and a password, checks them locally, and sends a login request through a new
 * ForwardingListener with this activity as its callback. Pressing the button and the keyboard done
 * action both lead to actionLogin. A successful result opens MainActivity as a new task, and a
 * failure shows the message in an error dialog.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.ForwardingListener;
import com.garrilor.cheerapplife.utils.ListUtils;
import com.garrilor.cheerapplife.view.main.MainActivity;

import app.util.DialogHelper;

/**
 * Login feature used to submit credentials to authservice.
 */
public class LoginEmailActivity extends AppCompatActivity implements ForwardingListener.ForwardingCallback {

    @BindView(R.id.txv_login_email_email)
    TextInputEditText txvEmail;
    @BindView(R.id.txv_login_email_password)
    TextInputEditText txvPassword;
    @BindView(R.id.login_mail_layout)
    TextInputLayout emailLayout;
    @BindView(R.id.login_pw_layout)
    TextInputLayout passwordLayout;

    /*
       Activity functions.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        ButterKnife.bind(this);

        // Set password 'ime_done' listener to trigger action 'login'
        txvPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action triggers a login; returning false leaves the event
                // unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    actionLogin();

                return false;
            }
        });
    }

    @OnClick
    public void actionLogin() {

        // Obtain values
        String email = txvEmail.getText().toString();
        String password = txvPassword.getText().toString();

        // Invalid input only shows the field errors and sends no request.
        if (!validateInputs(email, password))
            return;

        // Throw login event
        DialogHelper.showLoadingDialog(this);
        // A new ForwardingListener is created for each attempt, with this activity as its
        // callback.
        ForwardingListener listener = new ForwardingListener(this);
        listener.runFirst(email, password);
    }

    @OnClick
    public void actionRegister() {
        // Closes this screen and returns to the one that opened it.
        finish();
    }

    private boolean validateInputs(String email, String password) {

        // Old errors are cleared first so that only the current problems are shown.
        emailLayout.setError(null);
        passwordLayout.setError(null);

        boolean valid = true;

        if (!ListUtils.isValidEmail(email)) {
            emailLayout.setError(getString(R.string.login_email_regex_password_error));
            valid = false;
        }

        // This runs after the format check, so an empty email shows the missing-email message in
        // place of the format message.
        if (TextUtils.isEmpty(email)) {
            emailLayout.setError(getString(R.string.login_email_missing_email_error));
            valid = false;
        }

        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.login_email_missing_password_error));
            valid = false;
        }

        // Every check runs before returning, so all the field errors appear together.
        return valid;
    }

    @Override
    public void onFlagChanged(boolean newUser) {
        DialogHelper.dismissProgressDialog();
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the back stack so that back does not return to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onMessage(String message) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(LoginEmailActivity.this, message);
    }
}

/*
 * Makes a Facebook login depend on the privacy switch being turned on. The accept button checks
 * the switch first, then registers a Facebook callback and starts a login that asks for the
 * public_profile and email permissions. The login result returns through onActivityResult into
 * callbackManager, which fires the registered callback. On success, two values are read from the
 * access token and sent to authService behind a progress dialog. authService's callback then
 * either opens MainActivity as a fresh task or shows the error message.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.ForwardingListener;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;

import app.util.DialogHelper;

import java.util.Arrays;
import java.util.List;

public class AcceptTermsActivity extends AppCompatActivity {
    /**
     * Created in onCreate; both of its callbacks dismiss the progress dialog that
     * registerWithFacebook shows.
     */
    ForwardingListener authService;
    CallbackManager callbackManager;

    @BindView(R.id.accept_term_privacidad_swich)
    Switch privacitySwitch;
    @BindView(R.id.accept_term_switch_TextInputLayout)
    TextInputLayout privacitySwitchLabel;
    @BindView(R.id.accept_term_btn)
    Button acceptTermBtn;
    @BindView(R.id.accept_term_back_button)
    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);
        ButterKnife.bind(this);
        // Must exist before any login starts, because onActivityResult forwards every result to
        // it.
        callbackManager = CallbackManager.Factory.create();

        // Tapping the label opens the privacy and terms page in WebViewActivity, with the address
        // passed under "urlKey".
        privacitySwitchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent web = new Intent(AcceptTermsActivity.this, WebViewActivity.class);
                String url = "https://www.company.example/es/politica-de-privacidad-y-terminos-i-condiciones/";
                web.putExtra("urlKey", url);
                startActivity(web);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        acceptTermBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the switch is off, the error is shown on its label and no login is started.
                if (!privacitySwitch.isChecked()) {
                    privacitySwitchLabel.setError(getString(R.string.register_phone_switch_privacity));
                    return;
                }

                loginWithFacebook();
            }
        });

        authService = new ForwardingListener(new ForwardingListener.ForwardingCallback() {
            @Override
            public void onFlagChanged(boolean newUser) {
                DialogHelper.dismissProgressDialog();
                Intent intent = new Intent(AcceptTermsActivity.this, MainActivity.class);
                // These flags clear the back stack, so MainActivity becomes the new root and
                // pressing back does not return to the login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onMessage(String message) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.showErrorDialog(AcceptTermsActivity.this, message);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result is what makes the registered FacebookCallback fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginWithFacebook() {

        // A callback is registered every time the accept button passes its check.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                String userId = loginResult.getAccessToken().getUserId();
                String accessToken = loginResult.getAccessToken().getToken();

                // The two access-token values are passed on unchanged to the registration request.
                registerWithFacebook(userId, accessToken);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                DialogHelper.showErrorDialog(AcceptTermsActivity.this, exception.toString());
            }
        });
        // The permissions requested at login are public_profile and email.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    private void registerWithFacebook(String userId, String accessToken) {
        // The progress dialog is shown before the request, and both authService callbacks dismiss
        // it.
        DialogHelper.showProgressDialog(AcceptTermsActivity.this, getString(R.string.register_email_sending_request));
        authService.runThird(userId, accessToken);
    }
}

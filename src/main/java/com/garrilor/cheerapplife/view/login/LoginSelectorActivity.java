/*
 * The first login screen, which routes to email or phone registration, to Facebook registration,
 * to email login, or to the legal page. On the very first run it also starts the tutorial,
 * remembering this in a SharedPreferences flag. It sets up a ForwardingListener and a Facebook
 * CallbackManager in the same way the other login screens do.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.CallbackManager;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.ForwardingListener;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.tutorial.TutorialActivity;

import app.util.DialogHelper;

public class LoginSelectorActivity extends AppCompatActivity {

    ForwardingListener authService;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user who finished the setup goes straight to the main screen.
        UserProfile profile = UserProfile.getCurrent();
        if (profile != null && profile.isSetupComplete()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login_selector);

        callbackManager = CallbackManager.Factory.create();

        // Show the tutorial on the first run
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // A missing key counts as the first run; the flag is written as false before the tutorial
        // starts, so the tutorial appears only once.
        if (prefs.getBoolean("firstRun", true)) {
            prefs.edit().putBoolean("firstRun", false).apply();

            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
        }

        // Success opens MainActivity as a new task with a cleared back stack; failure shows the
        // message in an error dialog.
        authService = new ForwardingListener(new ForwardingListener.ForwardingCallback() {
            @Override
            public void onFlagChanged(boolean newUser) {
                DialogHelper.dismissProgressDialog();
                Intent intent = new Intent(LoginSelectorActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onMessage(String message) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.showErrorDialog(LoginSelectorActivity.this, message);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to callbackManager before the superclass handles them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each action method takes a View so it fits the signature of a click handler.
     */
    public void actionRegisterEmail(View view) {
        Intent intent = new Intent(LoginSelectorActivity.this, RegisterEmailActivity.class);
        startActivity(intent);
    }

    public void actionRegisterPhone(View view) {
        Intent intent = new Intent(LoginSelectorActivity.this, RegisterPhoneActivity.class);
        startActivity(intent);
    }

    public void actionRegisterFacebook(View view) {
        // Facebook registration first goes through AcceptTermsActivity, where the privacy switch
        // must be turned on.
        Intent intent = new Intent(LoginSelectorActivity.this, AcceptTermsActivity.class);
        startActivity(intent);
    }

    public void actionLoginEmail(View view) {
        Intent intent = new Intent(LoginSelectorActivity.this, LoginEmailActivity.class);
        startActivity(intent);
    }

    public void actionLegalDocumentation(View view) {
        Intent web = new Intent(LoginSelectorActivity.this, WebViewActivity.class);
        String url = "https://www.company.example/legal-notice/";
        // WebViewActivity reads the address under the "urlKey" extra.
        web.putExtra("urlKey", url);
        startActivity(web);
    }
}

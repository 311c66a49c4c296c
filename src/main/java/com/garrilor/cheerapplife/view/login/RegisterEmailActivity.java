/*
 * Email registration form that checks the username, the email, two matching passwords and the
 * privacy switch before sending anything. A valid form is sent through EmailRegistration, with
 * this activity as its AuthHandler.Listener. The listener callbacks close the progress dialog and
 * then open the profile editor or MainActivity, put server field errors on the matching inputs, or
 * show a general error dialog.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.AuthHandler;
import com.garrilor.cheerapplife.account.EmailRegistration;
import com.garrilor.cheerapplife.utils.ListUtils;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.profile.EditUserProfileActivity;

import app.util.DialogHelper;

public class RegisterEmailActivity extends AppCompatActivity implements AuthHandler.Listener {

    @BindView(R.id.register_email_back_button)
    ImageButton backBtn;

    @BindView(R.id.register_btn)
    Button registerBtn;

    @BindView(R.id.register_email_username_editText)
    TextInputEditText usernameEditText;
    @BindView(R.id.register_email_email_editText)
    TextInputEditText emailEditText;
    @BindView(R.id.register_mail_password_editText)
    TextInputEditText passwordEditText;
    @BindView(R.id.register_mail_password2_editText)
    TextInputEditText password2EditText;

    @BindView(R.id.register_email_username_layout)
    TextInputLayout usernameLayout;
    @BindView(R.id.register_mail_email_layout)
    TextInputLayout emailLayout;
    @BindView(R.id.register_mail_password_layout)
    TextInputLayout passwordLayout;
    @BindView(R.id.register_mail_password2_layout)
    TextInputLayout password2Layout;
    @BindView(R.id.register_mail_switch_privacity_Inputlayout)
    TextInputLayout privacitySwitchLayout;
    @BindView(R.id.register_mail_news)
    Switch newsSwitch;
    @BindView(R.id.register_mail_privacidad_swich)
    Switch privacitySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        ButterKnife.bind(this);

        // The news switch is hidden as soon as the screen opens.
        newsSwitch.setVisibility(View.GONE);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privacitySwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent web = new Intent(RegisterEmailActivity.this, WebViewActivity.class);
                String url = "https://www.company.example/es/politica-de-privacidad-y-terminos-i-condiciones/";
                web.putExtra("urlKey", url);
                startActivity(web);
            }
        });
    }

    // Form validation

    private void validateForm() {

        // Old errors are cleared so that only the current problems are shown.
        usernameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        password2Layout.setError(null);
        privacitySwitchLayout.setError(null);

        boolean valid = true;

        if (TextUtils.isEmpty(usernameEditText.getText())) {
            usernameLayout.setError(getString(R.string.register_email_error_username));
            valid = false;
        }

        if (!ListUtils.isValidEmail(emailEditText.getText().toString())) {
            emailLayout.setError(getString(R.string.login_email_regex_password_error));
            valid = false;
        }

        // This runs after the format check, so an empty email shows the missing-email message
        // instead of the format message.
        if (TextUtils.isEmpty(emailEditText.getText())) {
            emailLayout.setError(getString(R.string.register_email_error_email));
            valid = false;
        }

        if (TextUtils.isEmpty(passwordEditText.getText())) {
            passwordLayout.setError(getString(R.string.register_email_error_password));
            valid = false;
        }

        if (TextUtils.isEmpty(password2EditText.getText())) {
            password2Layout.setError(getString(R.string.register_email_error_password));
            valid = false;
        }

        // A mismatch overwrites any empty-field message on both layouts; for example, "abc" and an
        // empty second field leave the mismatch message on both.
        if (!passwordEditText.getText().toString().equals(password2EditText.getText().toString())) {
            passwordLayout.setError(getString(R.string.register_email_error_equal_password));
            password2Layout.setError(getString(R.string.register_email_error_equal_password));
            valid = false;
        }

        if (!privacitySwitch.isChecked()) {
            privacitySwitchLayout.setError(getString(R.string.register_email_error_switch_privacity));
            valid = false;
        }

        // Any failed check stops before the request, with every error already shown together.
        if (!valid) {
            return;
        }

        submitRegistration();
    }

    private void submitRegistration() {
        String username = usernameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Send the registration request
        DialogHelper.showProgressDialog(RegisterEmailActivity.this, getString(R.string.register_email_sending_request));
        EmailRegistration emailReg = new EmailRegistration(this);
        emailReg.register(username, email, password);
    }

    /*
     * AuthHandler.Listener Interface
     *********************************************************************************************/

    @Override
    public void onSuccess(boolean newUser) {
        DialogHelper.dismissProgressDialog();
        Intent intent = null;
        // true opens the profile editor with isNewUser set and keeps this screen on the back
        // stack; false opens MainActivity with a cleared back stack.
        if (newUser) {
            // Open profile
            intent = new Intent(this, EditUserProfileActivity.class);
            intent.putExtra("isNewUser", true);

        } else {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
    }

    @Override
    public void onFieldError(String field, String message) {
        DialogHelper.dismissProgressDialog();

        // Server field keys are mapped to their inputs, with "first_name" going to the username
        // field; any other key only closes the dialog and shows nothing.
        switch (field) {
            case "email":
                emailLayout.setError(message);
                break;
            case "first_name":
                usernameLayout.setError(message);
                break;
            case "password":
                passwordLayout.setError(message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String message) {
        DialogHelper.dismissProgressDialog();
        // General errors that are not tied to a field are shown in an error dialog.
        DialogHelper.showErrorDialog(RegisterEmailActivity.this, message);
    }
}

/*
 * Takes a phone number plus a country dial prefix and the user's acceptance of the privacy terms,
 * then asks PhoneLogin to start a verification. onCreate binds the views, wires the buttons, opens
 * a CountrySelectDialog when the prefix field is tapped, and presets the prefix from the device's
 * default locale. requestVerification validates the input, stores the joined number, shows a
 * progress dialog and hands the number to a PhoneLogin that reports back to this activity. Every
 * listener callback first dismisses that dialog. On success it forwards the number and the created
 * flag to VerifyPhoneActivity. The chosen country reaches the prefix field through onCountryCode,
 * once onAttachFragment has registered this activity as the dialog's callback.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.PhoneLogin;
import com.garrilor.cheerapplife.countryselect.CountrySelectDialog;
import com.garrilor.cheerapplife.view.WebViewActivity;

import app.util.DialogHelper;

import java.util.Locale;

public class RegisterPhoneActivity extends AppCompatActivity
    implements CountrySelectDialog.CountryCallback, PhoneLogin.Listener {

  @BindView(R.id.register_phone_num_code) TextInputLayout phonePrefixLayout;
  @BindView(R.id.profile_username_editText) TextInputEditText phonePrefix;
  @BindView(R.id.register_phone_num) TextInputLayout phoneNumLayout;
  @BindView(R.id.register_phone_num_edit_text) TextInputEditText phoneNum;
  @BindView(R.id.register_phone_switch_TextInputLayout) TextInputLayout privacitySwitchLabel;
  @BindView(R.id.register_phone_switch) Switch privacitySwitch;
  @BindView(R.id.send_btn) Button verificationBtn;
  @BindView(R.id.register_phone_back_button) ImageButton backBtn;
  /**
   * Holds the full number from the last request. onSuccess reads it, so it must be set before
   * PhoneLogin is started.
   */
  private String phoneNumber;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register_phone);
    // ButterKnife.bind has to follow setContentView, because the bound views only exist once the
    // layout is inflated.
    ButterKnife.bind(this);

    verificationBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        requestVerification();
      }
    });
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    phonePrefix.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CountrySelectDialog fragment = new CountrySelectDialog();
        if (fragmentManager != null) {
          // The tag "xXx" just identifies the dialog inside the fragment manager.
          fragment.show(fragmentManager, "xXx");
        }
      }
    });

    privacitySwitchLabel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent openUrlIntent = new Intent(RegisterPhoneActivity.this, WebViewActivity.class);
        // WebViewActivity receives the privacy-policy address under the extra key "urlKey".
        openUrlIntent.putExtra("urlKey", "https://www.portal.example/es/politica-de-privacidad-y-terminos-i-condiciones/");
        startActivity(openUrlIntent);
      }
    });

    // Preset the prefix with the dial code of the device's country.
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    // Each locale is checked, and only those whose country equals the default locale's write the
    // prefix. Several locales can share a country (for example es_ES and ca_ES), so the same value
    // may be written more than once. If the default locale has no country, the prefix stays empty.
    for (Locale loc : Locale.getAvailableLocales()) {
      String curCode = loc.getCountry();
      // Locales that name only a language, with no region, are skipped.
      if (curCode == null || curCode.isEmpty()) continue;
      // libphonenumber returns 0 for a region it does not know, which would give the prefix "+0".
      final String prefix = "+" + phoneUtil.getCountryCodeForRegion(loc.getCountry());
      if (loc.getCountry().equals(Locale.getDefault().getCountry())) {
        phonePrefix.setText(prefix);
      }
    }
  }

  /**
   * This runs for each fragment attached to the activity. It gives the country dialog its callback
   * without the click handler having to keep a reference to it.
   */
  @Override public void onAttachFragment(Fragment fragment) {
    if (fragment instanceof CountrySelectDialog) {
      ((CountrySelectDialog) fragment).setCallback(this);
    }
  }

  private void requestVerification() {
    // Errors from the previous attempt are cleared so that only the current failures are shown.
    phoneNumLayout.setError(null);
    privacitySwitchLabel.setError(null);

    String phNum = phoneNum.getText().toString();
    String phPre = phonePrefix.getText().toString();
    // Both checks run before returning, so a missing number and an unchecked switch can be flagged
    // together.
    boolean fieldsValid = true;
    if (TextUtils.isEmpty(phNum)) {
      phoneNumLayout.setError(getString(R.string.register_phone_error));
      fieldsValid = false;
    }
    if (!privacitySwitch.isChecked()) {
      privacitySwitchLabel.setError(getString(R.string.register_phone_switch_privacity));
      fieldsValid = false;
    }

    if (fieldsValid) {
      // The text is joined exactly as typed, e.g. prefix "+34" and number "600111222" give
      // "+34600111222". No spaces or symbols are removed.
      phoneNumber = String.format("%s%s", phPre, phNum);
      DialogHelper.showProgressDialog(this, getString(R.string.register_phone_send_request));
      PhoneLogin phoneLogin = new PhoneLogin(this);
      phoneLogin.loginWithPhone(phoneNumber);
    }
  }

  /**
   * The created flag from PhoneLogin is passed on unchanged. VerifyPhoneActivity uses it to decide
   * between profile editing and the main screen.
   */
  @Override public void onSuccess(boolean created) {
    DialogHelper.dismissProgressDialog();
    Intent verifyIntent = new Intent(this, VerifyPhoneActivity.class);
    verifyIntent.putExtra(VerifyPhoneActivity.PHONE_NUMBER_KEY, phoneNumber);
    verifyIntent.putExtra(VerifyPhoneActivity.CREATED_KEY, created);
    startActivity(verifyIntent);
  }

  /**
   * The field argument is not used. Any field error is shown under the phone number input.
   */
  @Override public void onFieldError(String field, String message) {
    DialogHelper.dismissProgressDialog();
    phoneNumLayout.setError(message);
  }

  @Override public void onError(String message) {
    DialogHelper.dismissProgressDialog();
    DialogHelper.showErrorDialog(this, message);
  }

  /**
   * The value from the dialog replaces the prefix text as it is, with no formatting added.
   */
  @Override public void onCountryCode(String countryCode) {
    phonePrefix.setText(countryCode);
  }

}

/*
 * Collects a five-part SMS code for the phone number sent over by RegisterPhoneActivity, then
 * submits it. onCreate reads the number and the created flag from the intent, wires the buttons,
 * and registers the activity as text watcher on all five code fields so that focus moves ahead
 * while typing. submitCode insists every field is filled, joins them into one code and passes
 * number and code to a ForwardingListener, showing a progress dialog while it runs. onFlagChanged
 * then sends a newly created account to profile editing and an existing one to MainActivity on a
 * fresh task. onMessage shows an error instead.
 */
package com.garrilor.cheerapplife.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.ForwardingListener;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.profile.EditUserProfileActivity;

import app.util.DialogHelper;

public class VerifyPhoneActivity extends AppCompatActivity
    implements TextWatcher, ForwardingListener.ForwardingCallback {


  /**
   * The two intent keys are shared with RegisterPhoneActivity, which fills them before starting
   * this screen.
   */
  public static final String PHONE_NUMBER_KEY = "phoneKey";
  public static final String CREATED_KEY = "createdKey";
  @BindView(R.id.verify_phone_card_code1) TextInputEditText smsCode1;
  @BindView(R.id.verify_phone_card_code2) TextInputEditText smsCode2;
  @BindView(R.id.verify_phone_card_code3) TextInputEditText smsCode3;
  @BindView(R.id.verify_phone_card_code4) TextInputEditText smsCode4;
  @BindView(R.id.verify_phone_card_code5) TextInputEditText smsCode5;
  @BindView(R.id.verify_phone_card_layout) TextInputLayout cardLayout;
  @BindView(R.id.verify_phone_button) Button verifyBtn;
  @BindView(R.id.verify_phone_back_button) ImageButton backBtn;


  /**
   * Assigned from getBooleanExtra with a default of false, so it is not null once onCreate has
   * run.
   */
  private Boolean created;
  private String phoneNumber;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify_phone);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    this.phoneNumber = intent.getStringExtra(PHONE_NUMBER_KEY);
    // Without this extra, created is false and a successful check leads to MainActivity.
    created = intent.getBooleanExtra(CREATED_KEY, false);

    verifyBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submitCode();
      }
    });
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // One watcher serves all five fields. It acts on whichever view holds focus, not on the field
    // that raised the event.
    smsCode1.addTextChangedListener(this);
    smsCode2.addTextChangedListener(this);
    smsCode3.addTextChangedListener(this);
    smsCode4.addTextChangedListener(this);
    smsCode5.addTextChangedListener(this);
  }

  private void submitCode() {
    cardLayout.setError(null);
    // The fields are passed in display order. A single empty one is enough to show the error and
    // stop.
    if (!allFieldsFilled(new TextInputEditText[] {smsCode1, smsCode2, smsCode3, smsCode4, smsCode5})) {
      cardLayout.setError(getString(R.string.verify_phone_error_fields));
      return;
    }

    // The parts are joined in order with nothing between them, e.g. "1","2","3","4","5" gives
    // "12345".
    String code = String.format("%s%s%s%s%s",
        smsCode1.getText().toString(),
        smsCode2.getText().toString(),
        smsCode3.getText().toString(),
        smsCode4.getText().toString(),
        smsCode5.getText().toString());

    DialogHelper.showProgressDialog(this, getString(R.string.verify_phone_send_request));
    ForwardingListener listener = new ForwardingListener(this);
    // The number comes from the intent and is null if the extra was missing.
    listener.runSecond(this.phoneNumber, code);
  }

  private boolean allFieldsFilled(TextInputEditText[] fields) {
    for (TextInputEditText field : fields) {
      // Text is converted to a String first, so a field holding only whitespace still counts as
      // filled.
      if (TextUtils.isEmpty(field.getText().toString())) return false;
    }

    return true;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  // Moves the focus on to the next code field once the current one holds a digit.
  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    // This relies on the focused view being one of the code fields.
    TextInputEditText editText = (TextInputEditText) getCurrentFocus();
    // Focus moves only when the field has content. Clearing a field leaves focus where it is.
    if (editText != null && editText.length() > 0) {
      // This asks for the next focusable view to the right. If none is found, focus stays on the
      // current field.
      View nextField = editText.focusSearch(View.FOCUS_RIGHT);
      if (nextField != null) {
        nextField.requestFocus();
      }
    }
  }

  @Override public void afterTextChanged(Editable s) {

  }

  /**
   * The needsProfile value is not used. The destination depends only on the created flag from the
   * intent.
   */
  @Override public void onFlagChanged(boolean needsProfile) {
    DialogHelper.dismissProgressDialog();
    Intent intent;
    if (created) {
      intent = new Intent(this, EditUserProfileActivity.class);
      // The profile screen receives "isNewUser" set to true.
      intent.putExtra("isNewUser", true);
    } else {
      intent = new Intent(this, MainActivity.class);
      // These flags clear the existing task, so pressing back from the main screen does not return
      // to the login screens.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    startActivity(intent);
  }

  /**
   * The progress dialog is dismissed first so the error dialog is not hidden behind it.
   */
  @Override public void onMessage(String message) {
    DialogHelper.dismissProgressDialog();
    DialogHelper.showErrorDialog(this, message);
  }
}

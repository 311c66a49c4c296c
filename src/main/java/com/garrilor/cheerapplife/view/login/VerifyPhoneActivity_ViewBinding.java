/*
 * Connects the five code inputs, the error layout and the two buttons of VerifyPhoneActivity's
 * layout to its fields by resource id. It also clears them again when unbound. The constructor
 * looks up each view under the given root with its expected type, and unbind nulls the same eight
 * fields exactly once.
 */
package com.garrilor.cheerapplife.view.login;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class VerifyPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which is how a repeated unbind is detected.
   */
  private VerifyPhoneActivity target;

  public VerifyPhoneActivity_ViewBinding(VerifyPhoneActivity target, View source) {
    this.target = target;

    // Each code field must be present with this id and be a TextInputEditText, or construction
    // fails and reports the quoted field name.
    target.smsCode1 = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_code1, "field 'smsCode1'", TextInputEditText.class);
    target.smsCode2 = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_code2, "field 'smsCode2'", TextInputEditText.class);
    target.smsCode3 = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_code3, "field 'smsCode3'", TextInputEditText.class);
    target.smsCode4 = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_code4, "field 'smsCode4'", TextInputEditText.class);
    target.smsCode5 = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_code5, "field 'smsCode5'", TextInputEditText.class);
    target.cardLayout = Utils.findRequiredViewAsType(source, R.id.verify_phone_card_layout, "field 'cardLayout'", TextInputLayout.class);
    target.verifyBtn = Utils.findRequiredViewAsType(source, R.id.verify_phone_button, "field 'verifyBtn'", Button.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.verify_phone_back_button, "field 'backBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    VerifyPhoneActivity target = this.target;
    // A second unbind throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's reference is dropped before the local copy is used to null each field.
    this.target = null;

    target.smsCode1 = null;
    target.smsCode2 = null;
    target.smsCode3 = null;
    target.smsCode4 = null;
    target.smsCode5 = null;
    target.cardLayout = null;
    target.verifyBtn = null;
    target.backBtn = null;
  }
}

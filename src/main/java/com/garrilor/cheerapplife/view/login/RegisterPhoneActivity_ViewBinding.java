/*
 * Connects the views of RegisterPhoneActivity's layout to its fields by resource id and later
 * clears them. The constructor stores each view found under the given root, checked against its
 * expected type. unbind nulls the same eight fields and can run only once.
 */
package com.garrilor.cheerapplife.view.login;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class RegisterPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which marks the binding as cleared.
   */
  private RegisterPhoneActivity target;

  public RegisterPhoneActivity_ViewBinding(RegisterPhoneActivity target, View source) {
    this.target = target;

    target.phonePrefixLayout = Utils.findRequiredViewAsType(source, R.id.register_phone_num_code, "field 'phonePrefixLayout'", TextInputLayout.class);
    // The prefix field is bound through the id profile_username_editText. This id must match the
    // layout as it stands.
    target.phonePrefix = Utils.findRequiredViewAsType(source, R.id.profile_username_editText, "field 'phonePrefix'", TextInputEditText.class);
    target.phoneNumLayout = Utils.findRequiredViewAsType(source, R.id.register_phone_num, "field 'phoneNumLayout'", TextInputLayout.class);
    target.phoneNum = Utils.findRequiredViewAsType(source, R.id.register_phone_num_edit_text, "field 'phoneNum'", TextInputEditText.class);
    target.privacitySwitchLabel = Utils.findRequiredViewAsType(source, R.id.register_phone_switch_TextInputLayout, "field 'privacitySwitchLabel'", TextInputLayout.class);
    target.privacitySwitch = Utils.findRequiredViewAsType(source, R.id.register_phone_switch, "field 'privacitySwitch'", Switch.class);
    target.verificationBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'verificationBtn'", Button.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.register_phone_back_button, "field 'backBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RegisterPhoneActivity target = this.target;
    // Calling unbind a second time throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, and the local copy is used to null them.
    this.target = null;

    target.phonePrefixLayout = null;
    target.phonePrefix = null;
    target.phoneNumLayout = null;
    target.phoneNum = null;
    target.privacitySwitchLabel = null;
    target.privacitySwitch = null;
    target.verificationBtn = null;
    target.backBtn = null;
  }
}

/*
 * Connects each view in RegisterEmailActivity's layout to the matching activity field, and later
 * clears those fields again. The constructor finds each view by its resource id under the given
 * root, checks it against the expected widget type and stores it in the field. unbind sets the
 * same thirteen fields back to null so the activity stops holding its views. A binding must be
 * built before unbind is called, and unbind may run only once per instance.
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

public class RegisterEmailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null on unbind, which is how a second unbind call is
   * detected.
   */
  private RegisterEmailActivity target;

  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target, View source) {
    this.target = target;

    // The quoted field name is only used in the error message that Utils reports when the id is
    // missing from the layout or the view has a different type.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.register_email_username_editText, "field 'usernameEditText'", TextInputEditText.class);
    target.usernameLayout = Utils.findRequiredViewAsType(source, R.id.register_email_username_layout, "field 'usernameLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.register_email_email_editText, "field 'emailEditText'", TextInputEditText.class);
    // From here on the ids carry the register_mail_ prefix. Each id must match the layout as it
    // stands, or construction fails.
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.register_mail_email_layout, "field 'emailLayout'", TextInputLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.register_mail_password_editText, "field 'passwordEditText'", TextInputEditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.register_mail_password_layout, "field 'passwordLayout'", TextInputLayout.class);
    target.password2EditText = Utils.findRequiredViewAsType(source, R.id.register_mail_password2_editText, "field 'password2EditText'", TextInputEditText.class);
    target.password2Layout = Utils.findRequiredViewAsType(source, R.id.register_mail_password2_layout, "field 'password2Layout'", TextInputLayout.class);
    target.privacitySwitchLayout = Utils.findRequiredViewAsType(source, R.id.register_mail_switch_privacity_Inputlayout, "field 'privacitySwitchLayout'", TextInputLayout.class);
    target.privacitySwitch = Utils.findRequiredViewAsType(source, R.id.register_mail_privacidad_swich, "field 'privacitySwitch'", Switch.class);
    target.newsSwitch = Utils.findRequiredViewAsType(source, R.id.register_mail_news, "field 'newsSwitch'", Switch.class);
    target.registerBtn = Utils.findRequiredViewAsType(source, R.id.register_btn, "field 'registerBtn'", Button.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.register_email_back_button, "field 'backBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RegisterEmailActivity target = this.target;
    // A second unbind call ends here with an exception instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is dropped first. The local copy is then used to null the
    // fields, in the same order they were bound.
    this.target = null;

    target.usernameEditText = null;
    target.usernameLayout = null;
    target.emailEditText = null;
    target.emailLayout = null;
    target.passwordEditText = null;
    target.passwordLayout = null;
    target.password2EditText = null;
    target.password2Layout = null;
    target.privacitySwitchLayout = null;
    target.privacitySwitch = null;
    target.newsSwitch = null;
    target.registerBtn = null;
    target.backBtn = null;
  }
}

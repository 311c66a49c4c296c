/*
 * Butterknife view binding for AcceptTermsActivity. The constructor looks up the switch, its
 * label, the accept button and the back button in source by id and assigns them to the activity's
 * fields, each paired with a field description string. unbind clears the same four fields, and it
 * is meant to be called once.
 */
package com.garrilor.cheerapplife.view.login;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class AcceptTermsActivity_ViewBinding implements Unbinder {
    private AcceptTermsActivity target;

    public AcceptTermsActivity_ViewBinding(AcceptTermsActivity target, View source) {
        this.target = target;

        target.privacitySwitch = Utils.findRequiredViewAsType(source, R.id.accept_term_privacidad_swich, "field " +
                "'privacitySwitch'", Switch.class);
        target.acceptTermBtn = Utils.findRequiredViewAsType(source, R.id.accept_term_btn, "field 'acceptTermBtn'", Button.class);
        target.privacitySwitchLabel = Utils.findRequiredViewAsType(source, R.id.accept_term_switch_TextInputLayout, "field " +
                "'privacitySwitchLabel'", TextInputLayout.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.accept_term_back_button, "field 'backBtn'", ImageButton.class);
    }


    @Override
    public void unbind() {
        AcceptTermsActivity target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call throws
        // instead of clearing anything again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.privacitySwitch = null;
        target.acceptTermBtn = null;
        target.privacitySwitchLabel = null;
        target.backBtn = null;
    }
}

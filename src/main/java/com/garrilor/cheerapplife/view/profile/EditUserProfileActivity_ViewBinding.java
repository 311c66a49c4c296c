/*
 * Assigns the ten view fields of EditUserProfileActivity from a source view, each through a
 * required lookup that throws if the id is absent or the view is not of the named class. The
 * classes matter because the activity calls setError on the two TextInputLayout fields and getText
 * on the two TextInputEditText fields. Changing a view's type in the layout therefore means
 * changing the field type and this lookup together.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class EditUserProfileActivity_ViewBinding implements Unbinder {
    private EditUserProfileActivity target;

    public EditUserProfileActivity_ViewBinding(EditUserProfileActivity target, View source) {
        this.target = target;

        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
        target.usernameLayout = Utils.findRequiredViewAsType(source, R.id.profile_username_layout, "field 'usernameLayout'", TextInputLayout.class);
        target.usernameTxt = Utils.findRequiredViewAsType(source, R.id.profile_username_editText, "field 'usernameTxt'", TextInputEditText.class);
        target.bioTxt = Utils.findRequiredViewAsType(source, R.id.profile_bio_editText, "field 'bioTxt'", TextInputEditText.class);
        target.bioLayout = Utils.findRequiredViewAsType(source, R.id.profile_bio_layout, "field 'bioLayout'", TextInputLayout.class);
        target.txtBirthDateTitle = Utils.findRequiredViewAsType(source, R.id.profile_birth_date_title, "field 'txtBirthDateTitle'", TextView.class);
        // birthDateLayout must really be a ConstraintLayout, even though the activity only hides
        // it and sets a click listener on it.
        target.birthDateLayout = Utils.findRequiredViewAsType(source, R.id.profile_birth_date_layout, "field 'birthDateLayout'", ConstraintLayout.class);
        target.birthDateTxt = Utils.findRequiredViewAsType(source, R.id.profile_birth_date_textView, "field 'birthDateTxt'", TextView.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.profile_cancel_btn, "field 'cancelBtn'", Button.class);
        target.saveBtn = Utils.findRequiredViewAsType(source, R.id.profile_save_btn, "field 'saveBtn'", Button.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

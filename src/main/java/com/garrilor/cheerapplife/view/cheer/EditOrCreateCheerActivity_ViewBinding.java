/*
 * Binds the fourteen view fields of EditOrCreateCheerActivity to its layout. The constructor looks
 * up each ID in source and casts the view to the field's type, naming the field in the failure
 * when the view is missing or of another type. unbind only drops the target reference and throws
 * if it is called a second time.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class EditOrCreateCheerActivity_ViewBinding implements Unbinder {
    private EditOrCreateCheerActivity target;

    public EditOrCreateCheerActivity_ViewBinding(EditOrCreateCheerActivity target, View source) {
        this.target = target;

        // Each lookup must succeed inside ButterKnife.bind during onCreate, so a layout that lacks
        // one of these IDs fails there rather than at the first use of the field.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.create_cheer_back_button, "field 'backBtn'", ImageButton.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.create_cheer_info, "field 'subtitle'", TextView.class);
        target.limitDateLayout = Utils.findRequiredViewAsType(source, R.id.create_cheer_limit_date, "field 'limitDateLayout'", ConstraintLayout.class);
        target.titleEditText = Utils.findRequiredViewAsType(source, R.id.create_cheer_title_editText, "field 'titleEditText'", TextInputEditText.class);
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.create_cheer_form_title_layout, "field 'titleLayout'", TextInputLayout.class);
        target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.create_cheer_form_description_layout, "field 'descriptionLayout'", TextInputLayout.class);
        target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.create_cheer_description_editText, "field 'descriptionEditText'", TextInputEditText.class);
        target.limitDateText = Utils.findRequiredViewAsType(source, R.id.create_cheer_date_txv, "field 'limitDateText'", TextView.class);
        target.beginBtn = Utils.findRequiredViewAsType(source, R.id.create_cheer_begin_btn, "field 'beginBtn'", Button.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.create_cheer_cancel_btn, "field 'cancelBtn'", Button.class);
        target.saveBtn = Utils.findRequiredViewAsType(source, R.id.create_cheer_save_btn, "field 'saveBtn'", Button.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.create_cheer_title, "field 'titleText'", TextView.class);
        target.coverImage = Utils.findRequiredViewAsType(source, R.id.create_cheer_cover, "field 'coverImage'", ImageView.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.main_cheer_delete_btn, "field 'deleteBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        // The view fields set in the constructor are not cleared here; the activity keeps its
        // views after unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

/*
 * Fills the nine view fields of ConfigurationUserActivity from a source view, one required lookup
 * per field. Each lookup checks both that the id exists and that the view has the stated class. A
 * failing lookup throws, so the fields after it stay unset. The ids match the activity's @BindView
 * annotations one for one, since both refer to the same layout.
 */
package com.garrilor.cheerapplife.view.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class ConfigurationUserActivity_ViewBinding implements Unbinder {
    private ConfigurationUserActivity target;

    public ConfigurationUserActivity_ViewBinding(ConfigurationUserActivity target, View source) {
        this.target = target;

        target.goOutBtn = Utils.findRequiredViewAsType(source, R.id.configuration_go_out_btn, "field 'goOutBtn'", Button.class);
        // deleteBtn is looked up as an ImageView, not a Button; the activity only attaches a click
        // listener to it, which any view accepts.
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.configuration_delete_btn, "field 'deleteBtn'", ImageView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.configuration_back_btn, "field 'backBtn'", ImageButton.class);
        target.notificationsLayout = Utils.findRequiredViewAsType(source, R.id.configuration_notification_linear_layout, "field 'notificationsLayout'", LinearLayout.class);
        target.accessLayout = Utils.findRequiredViewAsType(source, R.id.configuration_acces_linear_layout, "field 'accessLayout'", LinearLayout.class);
        target.faqLayout = Utils.findRequiredViewAsType(source, R.id.configuration_faq_linear_layout, "field 'faqLayout'", LinearLayout.class);
        target.privacyLayout = Utils.findRequiredViewAsType(source, R.id.configuration_privacy_linear_layout, "field 'privacyLayout'", LinearLayout.class);
        // This id carries the blocked_notification prefix rather than configuration_, matching the
        // activity's annotation for blockedLayout.
        target.blockedLayout = Utils.findRequiredViewAsType(source, R.id.blocked_notification_linear_layout, "field 'blockedLayout'", LinearLayout.class);
        target.instaBtn = Utils.findRequiredViewAsType(source, R.id.configuration_instagram_button, "field 'instaBtn'", Button.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

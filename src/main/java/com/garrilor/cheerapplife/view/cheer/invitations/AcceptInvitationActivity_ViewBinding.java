/*
 * Looks up the seven views of AcceptInvitationActivity by id under the given root view and assigns
 * them to the activity's fields; unbind clears those fields again. Each lookup goes through
 * findRequiredViewAsType, which throws when the view is missing or has a different type and names
 * the field in the message. A layout lacking any of these ids therefore fails at bind time rather
 * than later, when a field is first used.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;

import com.garrilor.cheerapplife.R;

public class AcceptInvitationActivity_ViewBinding implements Unbinder {
    private AcceptInvitationActivity target;

    public AcceptInvitationActivity_ViewBinding(AcceptInvitationActivity target, View source) {
        this.target = target;

        target.backButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_back_button, "field 'backButton'", ImageButton.class);
        target.cheerTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_video_title, "field 'cheerTitle'", TextView.class);
        target.cheerSubTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_video_subtitle, "field 'cheerSubTitle'", TextView.class);
        target.video = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.video_cheers_video_view, "field 'video'", VideoView.class);
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.refuseButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_btn_refuse, "field 'refuseButton'", Button.class);
        target.acceptButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.accept_invitation_btn_accept, "field 'acceptButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The field is copied into a local and nulled before the views are cleared, so a repeated
        // unbind stops at the null check and clears nothing twice.
        AcceptInvitationActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;
        target.backButton = null;
        target.cheerTitle = null;
        target.cheerSubTitle = null;
        target.video = null;
        target.recyclerView = null;
        target.refuseButton = null;
        target.acceptButton = null;
    }

}

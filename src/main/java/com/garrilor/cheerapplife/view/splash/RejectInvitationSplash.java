package com.garrilor.cheerapplife.view.splash;

import com.garrilor.cheerapplife.invitation.InvitationStatusUpdater;
import com.garrilor.cheerapplife.model.CheerRequest;

import app.util.DialogHelper;

/**
 * Rejects the invitation whose id arrives as "invitationKey" once confirmed, and returns
 * RESULT_OK when the server has taken the new status.
 */
public class RejectInvitationSplash extends SplashActivity implements InvitationStatusUpdater.StatusCallback {

    @Override
    protected void onConfirm() {
        DialogHelper.showLoadingDialog(this);
        CheerRequest invitation = CheerRequest.findById(getIntent().getIntExtra("invitationKey", 0));
        new InvitationStatusUpdater(this).updateStatus(invitation, CheerRequest.RequestStatus.REJECTED);
    }

    @Override
    public void onStatusUpdated(CheerRequest.RequestStatus status) {
        DialogHelper.dismissProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(String messageId) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, messageId);
    }
}

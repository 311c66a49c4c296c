/*
 * Marks an invitation as remembered by handing a PATCH to the shared SyncManager queue rather than
 * sending it directly. The remember flag travels in the query string. SyncManager reports the
 * result through the SaveListener methods. Any failure becomes the general error message, whatever
 * the response holds.
 */
package com.garrilor.cheerapplife.invitation;

import app.util.ErrorMessages;
import app.data.model.JsonCallbacks;
import app.sync.SyncManager;

import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.UserProfile;

public class InvitationRememberer implements SyncManager.SaveListener {
	private RememberCallback listener;

	public InvitationRememberer(RememberCallback listener) {
		this.listener = listener;
	}

	public void remember(CheerRequest invitation) {
		String url = String.format("https://backend.example/api/invitations/%s/?remember=True", invitation.getRequestId());

		SyncManager syncManager = SyncManager.getInstance();
		// enqueueModel gets the invitation itself and no explicit body; the change is carried by
		// the query parameter.
		syncManager.enqueueModel(invitation, "PATCH", url, UserProfile.getCurrent(), this);
	}

	@Override
	public void onSaved(JsonCallbacks.JsonConsumer response) {
		listener.onRemembered();
	}

	@Override
	public void onSaveFailed(JsonCallbacks.JsonConsumer response) {
		final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.GENERAL);
		listener.onError(errorMessage);
	}

	public interface RememberCallback {
		void onRemembered();
		void onError(String messageId);
	}
}

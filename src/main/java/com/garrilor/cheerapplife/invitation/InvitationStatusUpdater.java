/*
 * Sends an invitation's new status through the SyncManager queue as a PATCH whose body holds the
 * status ordinal. The requested status is kept in a field so that onSaved can pass it back to
 * StatusCallback. A failed save becomes the general error message.
 */
package com.garrilor.cheerapplife.invitation;

import app.util.ErrorMessages;
import app.data.model.JsonCallbacks;
import app.sync.SyncManager;

import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationStatusUpdater implements SyncManager.SaveListener {
	/**
	 * Overwritten by each updateStatus call, so onSaved reports the most recently requested
	 * status.
	 */
	private CheerRequest.RequestStatus status;
	private StatusCallback listener;

	public InvitationStatusUpdater(StatusCallback listener) {
		this.listener = listener;
	}

	public void updateStatus(CheerRequest invitation, CheerRequest.RequestStatus status) {
		this.status = status;

		JSONObject body = new JSONObject();
		try {
			// The ordinal follows the declaration order of RequestStatus, so the third constant
			// sends 2. Reordering the constants changes what the server receives.
			body.put("status", status.ordinal());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = String.format("https://backend.example/api/invitations/%s/", invitation.getRequestId());

		SyncManager syncManager = SyncManager.getInstance();
		// Unlike enqueueModel, enqueue takes the explicit body built above.
		syncManager.enqueue(invitation, body, "PATCH", url, UserProfile.getCurrent(), this);
	}

	@Override
	public void onSaved(JsonCallbacks.JsonConsumer response) {
		listener.onStatusUpdated(status);
	}

	@Override
	public void onSaveFailed(JsonCallbacks.JsonConsumer response) {
		final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.GENERAL);
		listener.onError(errorMessage);
	}

	public interface StatusCallback {
		void onStatusUpdated(CheerRequest.RequestStatus status);
		void onError(String messageId);
	}
}

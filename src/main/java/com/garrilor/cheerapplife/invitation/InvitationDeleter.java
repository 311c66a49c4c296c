/*
 * Deletes an invitation on the server with a DELETE request to a URL built from its request id.
 * Only after the server succeeds does it remove the local CheerRequest inside a Realm transaction
 * and call onDeleted. The invitation is kept in a field between delete and the response. Failures
 * map the HTTP code to a message for DeleteInviteCallback.onError.
 */
package com.garrilor.cheerapplife.invitation;

import app.util.ErrorMessages;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import org.json.JSONObject;

public class InvitationDeleter implements JsonRequest.JsonListener{
	private CheerRequest invitation;
	private DeleteInviteCallback listener;

	public InvitationDeleter(DeleteInviteCallback listener) {
		this.listener = listener;
	}

	public void delete(CheerRequest invitation) {
		this.invitation = invitation;

		ApiRequest.RequestParams params = new ApiRequest.RequestParams();
		params.setMethod("DELETE");
		// Base path, then the request id, then a trailing slash.
		params.setUrl(String.format("%s%s/", "https://backend.example/api/invitations/", invitation.getRequestId()));
		params.setTokenProvider(UserProfile.getCurrent());

		JsonRequest request = new JsonRequest(this);
		request.execute(params);
	}

	@Override
	public void onSuccess(JsonRequest request, JSONObject response) {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// Realm allows deleteFromRealm only inside a write transaction. Once deleted, the stored
		// invitation object can no longer be read, including by the listener.
		invitation.deleteFromRealm();
		realm.commitTransaction();
		realm.close();

		listener.onDeleted();
	}

	@Override
	public void onError(JsonRequest request, int responseCode, JSONObject error) {
		final String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
		listener.onError(errorMessage);
	}

	public interface DeleteInviteCallback {
		void onDeleted();
		void onError(String messageId);
	}
}

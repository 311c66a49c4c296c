/*
 * Creates an invitation by POSTing a video cheer's id and a searched user's id. On success, one
 * Realm write transaction saves both the invitee and the returned invitation, and then
 * InviteCallback.onInvited is called. invite keeps the search result in a field because onSuccess
 * still needs its profile data once the response arrives. Both request failures and JSON failures
 * reach InviteCallback.onError as an ErrorMessages string.
 */
package com.garrilor.cheerapplife.invitation;

import app.util.ErrorMessages;
import app.util.DateFormatter;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.account.UserSearch;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCreator implements JsonRequest.JsonListener {
	/**
	 * Set by each invite call and read in onSuccess. A second invite before the first response
	 * would make that response record the later invitee.
	 */
	private UserSearch.SearchResult invitee;
	private InviteCallback listener;

	public InvitationCreator(InviteCallback listener) {
		this.listener = listener;
	}

	public void invite(VideoCheer videoCheer, UserSearch.SearchResult user) {
		this.invitee = user;

		JSONObject body = new JSONObject();
		try {
			body.put("video_cheer", videoCheer.getCheerId());
			body.put("user", user.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ApiRequest.RequestParams params = new ApiRequest.RequestParams();
		params.setMethod("POST");
		params.setUrl("https://backend.example/api/invitations/");
		params.setBody(body);
		params.setTokenProvider(UserProfile.getCurrent());

		JsonRequest request = new JsonRequest(this);
		request.execute(params);
	}

	@Override
	public void onSuccess(JsonRequest request, JSONObject response) {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		try {
			// The local user is found by the search result's guid, or created under that guid when
			// absent, so a local user exists in both cases.
			String userGuid = invitee.getGuid();
			User user = User.findByGuid(userGuid);
			if (user == null) {
				user = realm.createObject(User.class, userGuid);
			}
			// Build user JSON from the search result to update the local user
			JSONObject userProfile = new JSONObject();
			userProfile.put("id", invitee.getUserId());
			userProfile.put("username", invitee.getUsername());
			userProfile.put("first_name", invitee.getFirstName());
			userProfile.put("description", invitee.getDescription());
			userProfile.put("image", invitee.getImage());
			userProfile.put("birth_date", invitee.getBirthDate() != null ? DateFormatter.formatDate(invitee.getBirthDate()) : null);
			user.accept(userProfile);

			// Create the invitation
			CheerRequest invitation = realm.createObject(CheerRequest.class, response.getString("guid"));
			invitation.accept(response);

			// Commit and close come before the callback, so the listener reads data that is
			// already stored.
			realm.commitTransaction();
			realm.close();
			listener.onInvited();
		} catch (JSONException e) {
			e.printStackTrace();
			realm.cancelTransaction();
			realm.close();
			final String errorMessage = ErrorMessages.getErrorMessageForCode(ErrorMessages.ErrorCode.JSON.ordinal());
			listener.onError(errorMessage);
		}
	}

	@Override
	public void onError(JsonRequest request, int responseCode, JSONObject error) {
		final String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
		listener.onError(errorMessage);
	}

	public interface InviteCallback {
		void onInvited();
		void onError(String messageId);
	}
}

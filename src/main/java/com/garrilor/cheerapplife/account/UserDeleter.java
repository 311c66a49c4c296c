/*
 * Deletes an account with an authorized DELETE request to a path built from the profile's user id.
 * On success it resets the current local profile before telling the listener.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;

import org.json.JSONObject;

public class UserDeleter implements JsonRequest.JsonListener {
    private Listener listener;

    public UserDeleter(Listener listener) {
        this.listener = listener;
    }

    public void delete(UserProfile profile) {
        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("DELETE");
        opts.setUrl(String.format("https://backend.example/api/users/%s/", profile.getUserId()));
        opts.setTokenProvider(profile);

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /* JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        // The reset applies to UserProfile.getCurrent(), whichever profile was passed to delete.
        UserProfile.getCurrent().reset();
        listener.onDeleted();
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        // Any error body is ignored, and the message depends on the status code only.
        String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
        listener.onError(errorMessage);
    }

    public interface Listener {
        void onDeleted();
        void onError(String errorMessage);
    }
}

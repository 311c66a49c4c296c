/*
 * Blocks or unblocks another user with an authorized GET to a per-user endpoint. When the server
 * accepts, the local User's blocked flag is set in a Realm transaction. block and unblock record
 * the pending user and direction in fields that onSuccess reads later, so the response is applied
 * to the user of the most recent call.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.User;

import io.realm.Realm;

import org.json.JSONObject;

public class UserBlocker implements JsonRequest.JsonListener {
    /**
     * Pending request state, written by block or unblock and read back in onSuccess.
     */
    private User user;
    private boolean blocking;
    private Listener listener;

    public UserBlocker(Listener listener) {
        this.listener = listener;
    }

    public void block(User user) {
        // Only one request at a time per instance: a second call overwrites the user that
        // onSuccess will update.
        this.user = user;
        this.blocking = true;
        sendRequest(String.format("https://backend.example/api/block_user/%s", user.getId()));
    }

    public void unblock(User user) {
        this.user = user;
        this.blocking = false;
        sendRequest(String.format("https://backend.example/api/unblock_user/%s", user.getId()));
    }

    /**
     * Both directions use GET with the current profile as token provider, so a stored profile must
     * exist before either call.
     */
    private void sendRequest(String url) {
        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("GET");
        opts.setUrl(url);
        opts.setTokenProvider(UserProfile.getCurrent());

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /* JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The flag is set to what was asked of the server, whatever the local copy held before.
        user.setBlocked(blocking);
        realm.commitTransaction();
        realm.close();

        listener.onSuccess();
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        // The error body is ignored, and only the HTTP status chooses the message.
        String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
        listener.onError(errorMessage);
    }

    public interface Listener {
        void onSuccess();
        void onError(String errorMessage);
    }
}

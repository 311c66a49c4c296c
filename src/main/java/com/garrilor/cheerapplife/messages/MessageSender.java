/*
 * Posts a text message about a video cheer on behalf of the current user. When the server answers,
 * the returned message is stored as a Comment in Realm and then handed to the callback. A Realm
 * instance is opened for each response and closed on both the success and the error path.
 */
package com.garrilor.cheerapplife.messages;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;
import app.util.ErrorMessages.ErrorCode;

import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender implements JsonRequest.JsonListener {
    private Callback listener;

    public MessageSender(Callback listener) {
        this.listener = listener;
    }

    public void send(String text, VideoCheer cheer) {
        JSONObject body = new JSONObject();
        try {
            // The sender's id comes from the stored profile, so a current profile must exist
            // before send is called.
            body.put("user", UserProfile.getCurrent().getUserId());
            body.put("video_cheer", cheer.getCheerId());
            body.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("POST");
        opts.setUrl("https://backend.example/api/messages/");
        opts.setBody(body);
        opts.setTokenProvider(UserProfile.getCurrent());

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /* JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            // The server's guid is passed as the Comment's primary key. The remaining fields are
            // copied from the same JSON by comment.accept.
            Comment comment = realm.createObject(Comment.class, result.getString("guid"));
            comment.accept(result);
            // The commit comes before onSaved, so the callback receives an object that is already
            // stored.
            realm.commitTransaction();

            listener.onSaved(comment);
        } catch (JSONException e) {
            // Cancelling discards the half-filled Comment, so nothing is stored when reading the
            // guid or accept throws.
            realm.cancelTransaction();

            String errorMessage = ErrorMessages.getErrorMessageForType(ErrorCode.JSON);
            listener.onError(errorMessage);

            e.printStackTrace();
        }

        // Closing after both branches releases the instance opened at the top of this method.
        realm.close();
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
        listener.onError(errorMessage);
    }

    /** Callbacks for sending a message */
    public interface Callback {
        /**
         * Called when the message is saved on the server and in the local database.
         * @param comment - newly created comment
         */
        void onSaved(Comment comment);

        /**
         * Called when there is some error while saving the message
         * @param errorMessage - reason of the error
         */
        void onError(String errorMessage);
    }
}

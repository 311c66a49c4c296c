/*
 * Deletes a video cheer on the server with a DELETE request to a URL built from its cheer id. On
 * success it removes the local object inside a Realm transaction and then calls onDeleted. The
 * cheer is held in a field between delete and the response. Failures map the HTTP status to a
 * message for DeleteCallback.onError.
 */
package com.garrilor.cheerapplife.videocheer;

import app.util.ErrorMessages;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import org.json.JSONObject;

public class VideoCheerDeleter implements JsonRequest.JsonListener {
    private VideoCheer videoCheer;
    private DeleteCallback listener;

    public VideoCheerDeleter(DeleteCallback listener) {
        this.listener = listener;
    }

    public void delete(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("DELETE");
        // For example, cheer id 12 gives the collection path followed by 12/.
        params.setUrl(String.format("%s%s/", "https://backend.example/api/video_cheers/", videoCheer.getCheerId()));
        params.setTokenProvider(UserProfile.getCurrent());

        JsonRequest request = new JsonRequest(this);
        request.execute(params);
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Needs the open write transaction. The listener gets no reference because the deleted
        // object can no longer be read.
        videoCheer.deleteFromRealm();
        realm.commitTransaction();
        realm.close();

        listener.onDeleted();
    }

    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject error) {
        final String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
        listener.onError(errorMessage);
    }

    public interface DeleteCallback {
        void onDeleted();
        void onError(String messageId);
    }
}

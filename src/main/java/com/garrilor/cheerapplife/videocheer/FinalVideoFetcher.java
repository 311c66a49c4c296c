/*
 * Asks the server for a video cheer's final video with a GET request. On success the response body
 * is ignored: the local cheer's status is set to FINISHED in a Realm transaction and onFinished is
 * called. An error whose detail is user_need_extra_time goes to onExtraTime; every other error
 * maps its HTTP code to a message for onError.
 */
package com.garrilor.cheerapplife.videocheer;

import app.util.ErrorMessages;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import org.json.JSONObject;

public class FinalVideoFetcher implements JsonRequest.JsonListener {
    private VideoCheer videoCheer;
    private FinalVideoCallback listener;

    public FinalVideoFetcher(FinalVideoCallback listener) {
        this.listener = listener;
    }

    public void fetchFinal(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("GET");
        params.setUrl(String.format("https://backend.example/api/video_cheers/%s/final", videoCheer.getCheerId()));
        params.setTokenProvider(UserProfile.getCurrent());

        JsonRequest request = new JsonRequest(this);
        request.execute(params);
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Status is stored as the enum ordinal, and changing a Realm object needs the open write
        // transaction.
        videoCheer.setStatus(VideoCheer.VideoCheerStatus.FINISHED.ordinal());
        realm.commitTransaction();
        realm.close();

        listener.onFinished();
    }

    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject error) {
        if (error != null) {
            // With a null fallback, a missing detail gives null. Comparing from the string literal
            // keeps that from throwing.
            String details = error.optString("detail", null);
            if ("user_need_extra_time".equals(details)) {
                listener.onExtraTime();
                return;
            }
        }

        final String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
        listener.onError(errorMessage);
    }

    public interface FinalVideoCallback {
        void onFinished();
        void onError(String messageId);
        void onExtraTime();
    }
}

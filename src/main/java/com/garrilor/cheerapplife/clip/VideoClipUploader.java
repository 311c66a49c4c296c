/*
 * Uploads a recorded clip file for a video cheer as a multipart POST and stores the clip that the
 * server returns in Realm. upload builds the body and sends it with this object as the callback.
 * onSuccess then creates the local VideoClip from the response, and onError turns a failure into a
 * message. The listener is optional and is checked before each report, and clearListener lets a
 * caller stop getting results while a request is still running.
 */
package com.garrilor.cheerapplife.clip;

import android.content.Context;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.net.request.MultipartFormRequest;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoClip;

import app.util.ErrorMessages;

import io.realm.Realm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClipUploader implements JsonRequest.JsonListener {

    private UploadListener listener;
    private Context context;

    public interface UploadListener {
        void onUploaded(VideoClip clip);
        void onUploadError(String errorMessage);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * The context is kept for onError, which reads a localized string from it.
     */
    public void upload(Context context, int videoCheerId, File clipFile) {
        this.context = context;

        JSONObject postBody = new JSONObject();

        try {
            postBody.put("video_cheer", videoCheerId);

            // The File object itself goes into the body for the multipart request to send.
            postBody.put("video", clipFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same value is used for both the connect timeout and the read timeout below.
        int timeout = 180;

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("POST");
        params.setUrl("https://app.example/api/video_clips/");
        params.setBody(postBody);
        params.setTokenProvider(UserProfile.getCurrent());

        // timeout for connection and response.
        params.setConnectTimeout(timeout);
        params.setReadTimeout(timeout);

        new MultipartFormRequest(this).execute(params);
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        try {
            // The server's guid becomes the primary key, so the object is created inside the open
            // transaction and then filled from the rest of the response by accept.
            VideoClip videoClip = realm.createObject(VideoClip.class, response.getString("guid"));
            videoClip.accept(response);

            realm.commitTransaction();
            realm.close();

            if( listener != null ) {
                listener.onUploaded(videoClip);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Cancelling rolls back the half-built object, so no clip without its fields is left
            // in the database.
            realm.cancelTransaction();
            realm.close();

            if( listener != null ) {
                // A parse failure has no HTTP status, so the ordinal of the JSON error code is
                // passed to the same lookup that turns status codes into messages.
                int errorCode = ErrorMessages.ErrorCode.JSON.ordinal();
                String error = ErrorMessages.getErrorMessageForCode(errorCode);

                listener.onUploadError(error);
            }
        }
    }

    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject response) {
        // Nothing to report to without a listener.
        if( listener == null ) {
            return;
        }

        String errorMessage = null;

        // A clip that is too long gets its own message; anything else is described by the status code.
        if( response != null && response.optString("detail").equals("max_video_clip_duration_exceeded") ) {
            errorMessage = context.getString(R.string.error_max_video_cheer_duration);
        } else {
            errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
        }

        listener.onUploadError(errorMessage);
    }
}

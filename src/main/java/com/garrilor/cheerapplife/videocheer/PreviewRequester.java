/*
 * Requests a preview of a video cheer. The POST body lists the cheer's clip ids in order, its
 * theme id and, when set, its song id. In onSuccess the HTTP status decides the outcome: 201 means
 * rendering started, and 200 with a body means the preview is ready, so its path is saved on the
 * cheer. Any other success falls to the general error. An error whose detail is
 * video_already_processing goes to onAlreadyProcessing; other errors map the HTTP code.
 */
package com.garrilor.cheerapplife.videocheer;

import app.util.ErrorMessages;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewRequester implements JsonRequest.JsonListener {
    private VideoCheer videoCheer;
    private PreviewCallback listener;

    public PreviewRequester(PreviewCallback listener) {
        this.listener = listener;
    }

    public void requestPreview(VideoCheer videoCheer) {
        this.videoCheer = videoCheer;

        // Collect all video clips that belong to this cheer
        List<VideoClip> clips = VideoClip.listByCheerGuid(videoCheer.getGuid());

        JSONObject body = new JSONObject();
        try {
            // Clip ids go into the order array in the sequence listByCheerGuid returns them.
            JSONArray clipArray = new JSONArray();
            for (VideoClip clip : clips) {
                clipArray.put(clip.getClipId());
            }
            body.put("order", clipArray);
            // There is no null check on the theme, so the cheer must have one before a preview is
            // requested.
            body.put("theme", videoCheer.getTheme().getThemeId());
            // With no song, the song key is left out of the body entirely.
            if (videoCheer.getSong() != null) {
                body.put("song", videoCheer.getSong().getSongId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("POST");
        params.setUrl(String.format("https://backend.example/api/video_cheers/%s/preview", videoCheer.getCheerId()));
        params.setBody(body);
        params.setTokenProvider(UserProfile.getCurrent());

        JsonRequest request = new JsonRequest(this);
        request.execute(params);
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        // The status comes from the underlying response because onSuccess is used for more than
        // one code.
        int responseCode = request.getResponse().code();
        if (responseCode == HttpURLConnection.HTTP_CREATED) {
            listener.onProcessing();
        } else if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
            try {
                // If the response has no path, this throws before setPreviewClip runs, so the
                // cheer is left unchanged and a JSON error is reported.
                String clipPath = response.getString("path");
                // setPreviewClip opens its own Realm write transaction.
                videoCheer.setPreviewClip(clipPath);
                listener.onPreviewReady(clipPath);
            } catch (JSONException e) {
                e.printStackTrace();
                final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
                listener.onError(errorMessage);
            }
        } else {
            final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.GENERAL);
            listener.onError(errorMessage);
        }
    }

    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject error) {
        if (error != null) {
            String details = error.optString("detail", null);
            if ("video_already_processing".equals(details)) {
                listener.onAlreadyProcessing();
                return;
            }
        }

        final String errorMessage = ErrorMessages.getErrorMessageForCode(responseCode);
        listener.onError(errorMessage);
    }

    public interface PreviewCallback {
        void onPreviewReady(String clipPath);
        void onError(String messageId);
        void onProcessing();
        void onAlreadyProcessing();
    }
}

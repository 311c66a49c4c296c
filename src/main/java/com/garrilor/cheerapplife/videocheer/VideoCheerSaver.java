/*
 * Creates a video cheer with a POST or updates one with a PATCH, sending title, description,
 * formatted deadline and cover. On success the response is applied to the local cheer in one Realm
 * transaction, and a new cheer keyed by the response guid is created when none was given. onSaved
 * then reports whether the server answered 201. Validation errors are sent to onFieldError for
 * title, description and deadline, while the cover message goes to onError.
 */
package com.garrilor.cheerapplife.videocheer;

import app.util.DateFormatter;
import app.util.ErrorMessages;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCheerSaver implements JsonRequest.JsonListener {
    /**
     * Null until update sets it, and onSuccess uses that null to decide between creating and
     * updating. After a create succeeds it holds the new cheer, so a later response on this
     * instance updates that cheer instead of creating another.
     */
    private VideoCheer videoCheer;
    private SaveCallback listener;

    public VideoCheerSaver(SaveCallback listener) {
        this.listener = listener;
    }

    public void update(VideoCheer videoCheer, String title, String description, Date deadline, String cover) {
        this.videoCheer = videoCheer;

        String url = String.format("%s%s/", "https://backend.example/api/video_cheers/", videoCheer.getCheerId());
        send(url, "PATCH", title, description, deadline, cover);
    }

    public void create(String title, String description, Date deadline, String cover) {
        send("https://backend.example/api/video_cheers/", "POST", title, description, deadline, cover);
    }

    /**
     * Shared by update and create, which supply only the URL and HTTP method.
     */
    public void send(String url, String method, String title, String description, Date deadline, String cover) {
        JSONObject body = new JSONObject();
        try {
            body.put("title", title);
            body.put("description", description);
            // The deadline is sent as a DateFormatter string, not as a Date.
            body.put("deadline", DateFormatter.formatDate(deadline));
            body.put("cover", cover);
        } catch (JSONException e) {
            final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod(method);
        params.setUrl(url);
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
            if (videoCheer == null) {
                // A response without a guid throws here. The catch block then cancels the
                // transaction and reports a JSON error.
                videoCheer = realm.createObject(VideoCheer.class, response.getString("guid"));
            }
            videoCheer.accept(response);
            realm.commitTransaction();
            realm.close();

            // A POST answered with 201 gives true; a PATCH answered with 200 gives false.
            boolean isCreated = request.getResponse().code() == HttpURLConnection.HTTP_CREATED;
            listener.onSaved(videoCheer, isCreated);
        } catch (JSONException e) {
            e.printStackTrace();
            realm.cancelTransaction();
            realm.close();
            final String errorMessage = ErrorMessages.getErrorMessageForCode(ErrorMessages.ErrorCode.JSON.ordinal());
            listener.onError(errorMessage);
        }
    }

    @Override
    public void onError(JsonRequest request, int status, JSONObject error) {
        try {
            // With no error body, only the HTTP status is available to choose the message.
            if (error == null) {
                final String errorMessage = ErrorMessages.getErrorMessageForCode(status);
                listener.onError(errorMessage);
            } else if (error.has("title")) {
                // Only the first message in the field's array is used. If the value is not an
                // array, getJSONArray throws and the JSON error is reported instead.
                String errorMessage = (String) error.getJSONArray("title").get(0);
                listener.onFieldError("title", errorMessage);
            } else if (error.has("description")) {
                String errorMessage = (String) error.getJSONArray("description").get(0);
                listener.onFieldError("description", errorMessage);
            } else if (error.has("deadline")) {
                String errorMessage = (String) error.getJSONArray("deadline").get(0);
                listener.onFieldError("deadline", errorMessage);
            } else if (error.has("cover")) {
                // The cover message goes to onError as the server's own text, not through
                // onFieldError.
                String errorMessage = (String) error.getJSONArray("cover").get(0);
                listener.onError(errorMessage);
            } else {
                // An error body naming none of the four fields falls back to the status code
                // message.
                final String errorMessage = ErrorMessages.getErrorMessageForCode(status);
                listener.onError(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            final String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }
    }

    public interface SaveCallback {
        void onSaved(VideoCheer videoCheer, boolean isCreated);
        void onFieldError(String field, String message);
        void onError(String messageId);
    }
}

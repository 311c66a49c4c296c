/*
 * Sends edits of the current user's profile with PUT and fetches the profile again with GET. Both
 * requests are authorized by the stored UserProfile acting as token provider. Either response
 * reaches the same onSuccess, which writes username, description, birth date, image and a seconds
 * value into the stored profile inside one Realm transaction. The listener is optional and is
 * checked for null before most callbacks, and server validation errors are reported per field.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.DateFormatter;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRepository implements JsonRequest.JsonListener {
    private Listener listener;

    /**
     * Without a listener, requests still run and update the stored profile, but success and most
     * errors go unreported.
     */
    public ProfileRepository() { }

    public ProfileRepository(Listener listener) {
        this.listener = listener;
    }

    public void updateProfile(String username, String description,
                              String birthDate, String image) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("description", description);
            body.put("birth_date", birthDate);
            // The image key is added to the body only when an image is given.
            if(image != null) body.put("image", image);
        } catch (JSONException e) {
            e.printStackTrace();

            if(listener != null) {
                String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
                listener.onError(errorMessage);
            }
        }

        // The current profile must exist here. Its user id forms the URL path, so id 42 gives a
        // path ending in user/42/.
        UserProfile profile = UserProfile.getCurrent();

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("PUT");
        opts.setUrl(String.format("https://backend.example/api/user/%s/", profile.getUserId()));
        opts.setBody(body);
        // The profile itself supplies the authorization header for the request.
        opts.setTokenProvider(profile);

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    public void refreshProfile() {
        UserProfile profile = UserProfile.getCurrent();
        String url = String.format("https://backend.example/api/user/%s/", profile.getUserId());

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("GET");
        opts.setUrl(url);
        opts.setTokenProvider(profile);

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /* JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        // The response is applied to the current profile whether it came from updateProfile or
        // refreshProfile, because both requests share this listener.
        UserProfile profile = UserProfile.getCurrent();

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // Keys map to the same setters AuthHandler uses: username goes to lastName,
            // description to locale and image to token.
            profile.setLastName(result.getString("username"));
            profile.setLocale(result.getString("description"));
            // A missing key throws JSONException, which cancels the transaction, so none of the
            // five fields change.
            profile.setCreatedAt(DateFormatter.parseDate(result.getString("birth_date")));
            profile.setToken(result.getString("image"));
            // The seconds value is read as an int and widened to long for the timestamp.
            profile.setTimestamp((long) result.getInt("seconds"));
        } catch (JSONException e) {
            e.printStackTrace();

            realm.cancelTransaction();
            realm.close();

            if(listener != null) {
                String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
                listener.onError(errorMessage);
            }

            return;
        }
        realm.commitTransaction();
        realm.close();

        if(listener != null) listener.onSuccess();
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        // With no JSON error body, the message comes from the HTTP status code alone.
        if(errorResult == null) {
            String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
            if(listener != null) listener.onError(errorMessage);

            return;
        }

        try {
            // Only the first of username or description found is reported. Any other key falls
            // through to the status-code message.
            if(errorResult.has("username")) {
                if(listener != null) {
                    // Field errors are arrays and only the first message is shown, so {"username":
                    // ["taken", "too short"]} reports "taken".
                    String error = (String) errorResult.getJSONArray("username").get(0);
                    listener.onFieldError("username", error);
                }
            } else if(errorResult.has("description")) {
                if(listener != null) {
                    String error = (String) errorResult.getJSONArray("description").get(0);
                    listener.onFieldError("description", error);
                }
            } else if(listener != null) {
                String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
                listener.onError(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }
    }

    public interface Listener {
        void onSuccess();
        void onError(String errorMessage);
        void onFieldError(String fieldName, String errorMessage);
    }
}

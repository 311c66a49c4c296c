package com.garrilor.cheerapplife.account;

import android.text.TextUtils;

import app.net.request.JsonRequest;
import app.util.DateFormatter;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.core.NotificationSetup;
import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared success and error handling for login and registration: it writes the server's user data
 * into the current profile and then sets up notifications.
 */
public abstract class AuthHandler implements JsonRequest.JsonListener {

    /** Callback interface for authentication procedure */
    protected Listener listener;

    AuthHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        // Obtain, modify or create a new profile
        UserProfile profile = UserProfile.getCurrent();

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Here profile could initially be empty
        try {
            // Start a new profile when there is none or the username differs
            if(profile == null || !profile.getLastName().equals(result.getString("username"))) {
                UserProfile.initialize(realm);
                profile = UserProfile.create();
            }

            profile.setUserId(result.getInt("id"));
            // Fields are mapped across: the token is kept as first name and the image as token.
            // Readers of the profile depend on this exact mapping.
            profile.setFirstName(result.getString("token"));
            profile.setLastName(result.getString("username"));

            // Nullable fields are stored as empty strings so later reads do not return null.
            if(!result.isNull("first_name"))  profile.setAvatarUrl(result.getString("first_name"));
            else profile.setAvatarUrl("");
            // A null birth date leaves the previous value in place rather than clearing it.
            if(!result.isNull("birth_date")) profile.setCreatedAt(DateFormatter.parseDate(result.getString("birth_date")));
            if(!result.isNull("description")) profile.setLocale(result.getString("description"));
            else profile.setLocale("");

            profile.setSetupComplete(true);
            profile.setToken(result.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();

            realm.cancelTransaction();
            realm.close();
            // Cancelling and closing before returning keeps the Realm from being left in an open
            // transaction.
            listener.onError(ErrorMessages.getErrorMessageForCode(ErrorMessages.ErrorCode.JSON.ordinal()));
            return;
        }

        realm.commitTransaction();
        realm.close();

        // HTTP 201 means a new user was created
        boolean newUser = responder.getResponse().code() == 201;

        // Notification setup runs only after the profile is committed, so it sees the new user.
        NotificationSetup.init();
        listener.onSuccess(newUser);
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        String errorMessage;
        try {
            if(errorResult == null) {
                errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
            } else {
                // A non-null error body must contain "detail"; without it the JSON error message
                // is used instead of the HTTP status message.
                errorMessage = errorResult.getString("detail");
                if(TextUtils.isEmpty(errorMessage))
                    errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
        }

        listener.onError(errorMessage);
    }

    /** Callbacks for authentication results, including validation errors for single fields */
    public interface Listener {
        void onSuccess(boolean newUser);

        /**
         * Should be called when error occurs that belongs to certain element
         * @param fieldName - field associated with element
         * @param errorMessage - message to be displayed for element
         */
        void onFieldError(String fieldName, String errorMessage);

        /**
         * Should be called when typical error occurs
         * @param errorMessage - description of the error
         */
        void onError(String errorMessage);
    }
}

/*
 * Registers a new account by POSTing a JSON body with the name, email, password and device
 * language. Success goes through the inherited AuthHandler.onSuccess, which stores the profile.
 * Errors are handled here instead, so that a validation failure on one field reaches onFieldError
 * rather than onError.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegistration extends AuthHandler {
    public EmailRegistration(Listener listener) {
        super(listener);
    }

    public void register(final String username, final String email, final String password) {
        // Locale.getLanguage gives the ISO language code of the device, for example "en" for an
        // English locale.
        String language = Locale.getDefault().getLanguage();

        JSONObject body = new JSONObject();
        try {
            body.put("first_name", username);
            body.put("email", email);
            body.put("password", password);
            body.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("POST");
        opts.setUrl("https://backend.example/api/register_email/");
        opts.setBody(body);

        new JsonRequest(this).execute(opts);
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        try {
            // The fields are checked in a fixed order and only the first one present is reported.
            // A body with both email and password errors shows only the email error.
            if(errorResult != null && errorResult.has("first_name")) {
                listener.onFieldError("first_name", errorResult.getString("first_name"));
            } else if(errorResult != null && errorResult.has("email")) {
                // The email and password errors are read as arrays, and only their first entry is
                // used, while first_name is read as a plain string.
                String error = (String) errorResult.getJSONArray("email").get(0);
                listener.onFieldError("email", error);
            } else if(errorResult != null && errorResult.has("password")) {
                String error = (String) errorResult.getJSONArray("password").get(0);
                listener.onFieldError("password", error);
            } else {
                String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
                listener.onError(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or a value of the wrong JSON type in the error body falls back to the
            // general JSON error message.
            String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }
    }
}

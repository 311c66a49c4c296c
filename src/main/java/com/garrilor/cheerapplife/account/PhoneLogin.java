package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts phone login; success only means the phone was accepted, and the profile is stored after
 * verification.
 */
public class PhoneLogin implements JsonRequest.JsonListener {
    private Listener listener;

    public PhoneLogin(Listener listener) {
        this.listener = listener;
    }

    public void loginWithPhone(String phone) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);

            ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
            opts.setMethod("POST");
            opts.setUrl("https://backend.example/api/login_phone/");
            opts.setBody(body);

            JsonRequest req = new JsonRequest(this);
            // The request is sent from inside the try block, so a JSON failure reports an error
            // and sends nothing.
            req.execute(opts);
        } catch (JSONException e) {
            e.printStackTrace();
            String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }
    }

    /* JsonRequest.JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) {
        // HTTP 201 means a new user is created
        boolean newUser = responder.getResponse().code() == 201;
        listener.onSuccess(newUser);
    }

    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) {
        try {
            if(errorResult == null) {
                String errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
                listener.onError(errorMessage);
            } else {
                // Only errors of the phone field are read
                String errorMessage = (String) errorResult.getJSONArray("phone").get(0);

                // An empty server message is replaced by the HTTP status text but still reported
                // as a phone field error.
                if(TextUtils.isEmpty(errorMessage)) {
                    errorMessage = ErrorMessages.getErrorMessageForCode(httpStatusCode);
                    listener.onFieldError("phone", errorMessage);
                } else {
                    listener.onFieldError("phone", errorMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            String errorMessage = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.JSON);
            listener.onError(errorMessage);
        }
    }

    /** Interface for phone-login callback methods */
    public interface Listener {
        /**
         * Should be called when phone is accepted by server to proceed to the confirmation step.
         * @param newUser - true if the server answered with HTTP 201
         */
        void onSuccess(boolean newUser);

        /**
         * Should be called when the server reports an error for a field. For the phone
         * number, fieldName is "phone".
         * @param fieldName - name of the field
         * @param errorMessage - reason of error
         */
        void onFieldError(String fieldName, String errorMessage);

        /**
         * Should be called when some unexpected error occurs.
         * @param errorMessage - reason of the error
         */
        void onError(String errorMessage);
    }
}

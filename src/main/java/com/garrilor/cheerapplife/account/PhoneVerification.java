/*
 * Completes phone login by POSTing the phone number and the received code together with the device
 * language. A successful answer goes through AuthHandler.onSuccess, which saves the profile and
 * reports a new user when the server answers with HTTP 201.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerification extends AuthHandler {
    public PhoneVerification(Listener listener) {
        super(listener);
    }

    public void verifyPhone(String phone, String code) {
        JSONObject body = new JSONObject();
        String locale = Locale.getDefault().getLanguage();

        try {
            body.put("phone", phone);
            body.put("code", code);
            body.put("language", locale);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("POST");
        opts.setUrl("https://backend.example/api/verify_phone/");
        opts.setBody(body);

        new JsonRequest(this).execute(opts);
    }
}

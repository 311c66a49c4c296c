/*
 * Logs in with a facebook_id and access token by POSTing them together with the device language.
 * The response is handled by the inherited AuthHandler callbacks, which store the profile and tell
 * the listener whether the server created a new account.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends AuthHandler {

    public FacebookLogin(Listener listener) {
        super(listener);
    }

    public void loginWithFacebook(String facebookId, String accessToken) {
        JSONObject body = new JSONObject();
        String language = Locale.getDefault().getLanguage();

        try {
            body.put("facebook_id", facebookId);
            body.put("access_token", accessToken);
            body.put("language", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("POST");
        opts.setUrl("https://backend.example/api/login_facebook/");
        opts.setBody(body);

        new JsonRequest(this).execute(opts);
    }
}

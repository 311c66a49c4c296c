/*
 * Registers this device's push notification id with the server through an authorized POST, using
 * the current profile as token provider. The outcome is not passed on anywhere, because both
 * listener methods are empty.
 */
package com.garrilor.cheerapplife.notifications;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar implements JsonRequest.JsonListener {

    public void register(String deviceToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("push_notifications_id", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("POST");
        opts.setUrl("https://backend.example/api/device/");
        opts.setBody(body);
        opts.setTokenProvider(UserProfile.getCurrent());

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }

    /* JsonListener */

    @Override
    public void onSuccess(JsonRequest responder, JSONObject result) { }

    /**
     * Errors are dropped, so callers get no signal that registration failed.
     */
    @Override
    public void onError(JsonRequest responder, int httpStatusCode, JSONObject errorResult) { }
}

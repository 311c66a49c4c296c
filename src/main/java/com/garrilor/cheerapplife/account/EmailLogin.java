/*
 * Logs in with an email and password by sending a GET request whose authorization header is built
 * from those credentials. The inherited AuthHandler callbacks store the returned profile and
 * report the result to the listener.
 */
package com.garrilor.cheerapplife.account;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

public class EmailLogin extends AuthHandler {
    public EmailLogin(Listener listener) {
        super(listener);
    }

    public void loginWithEmail(final String email, final String password) {
        ApiRequest.RequestParams opts = new ApiRequest.RequestParams();
        opts.setMethod("GET");
        opts.setUrl("https://backend.example/api/login_email/");
        // The anonymous provider captures email and password, which is why both parameters are
        // declared final.
        opts.setTokenProvider(new ApiRequest.TokenProvider() {
            @Override
            public String getTokenHeader() {
                return ApiRequest.basicCredentials(email, password);
            }
        });

        JsonRequest req = new JsonRequest(this);
        req.execute(opts);
    }
}

/*
 * Validates a purchase receipt by POSTing the receipt's own JSON to the validation endpoint. On
 * success it marks the stored receipt validated and reports that receipt's product id. Any error
 * calls onFailed, which carries no message or code, so callers cannot tell failure kinds apart.
 */
package com.garrilor.cheerapplife.receipt;

import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import com.garrilor.cheerapplife.model.PurchaseReceipt;
import com.garrilor.cheerapplife.model.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptValidator implements JsonRequest.JsonListener {
    private PurchaseReceipt receipt;
    private ValidationCallback listener;

    public ReceiptValidator(ValidationCallback listener) {
        this.listener = listener;
    }

    public void validate(PurchaseReceipt receipt) {
        this.receipt = receipt;

        // Starts empty and is replaced by the receipt's JSON. If receipt.get throws, the empty
        // object is what gets posted.
        JSONObject body = new JSONObject();

        try {
            body = receipt.get();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("POST");
        params.setUrl("https://backend.example/api/validate_receipt/");
        params.setBody(body);
        params.setTokenProvider(UserProfile.getCurrent());

        JsonRequest request = new JsonRequest(this);
        request.execute(params);
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject response) {
        // The receipt comes from the field set in validate, so this reports the product of the
        // last receipt passed in.
        String productId = receipt.getProductId();
        receipt.markValidated();

        listener.onValidated(productId);
    }

    @Override
    public void onError(JsonRequest request, int responseCode, JSONObject error) {
        listener.onFailed();
    }

    public interface ValidationCallback {
        void onValidated(String productId);
        void onFailed();
    }
}

/*
 * Sends JSON bodies and turns each reply into a JSONObject for a JsonListener, posting every
 * listener call to the main thread through a Handler. Success bodies are parsed. HTTP errors carry
 * the parsed error body when it is valid JSON. Network failures carry the CONNECTION ordinal in
 * place of an HTTP status.
 */
package app.net.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorMessages;

/**
 * API provider request, with default body request as JSON
 */
public class JsonRequest extends ApiRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    private JsonRequest.JsonListener listener;

    public JsonRequest(JsonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call call, Response response) {
        // Keeps the response available through getResponse before its body is consumed below.
        super.onSuccess(call, response);
        try {
            String body = response.body().string();
            // An empty body, as in a 204 reply, reaches the listener as null rather than as a
            // parse error.
            final JSONObject result = !body.isEmpty() ? new JSONObject(body) : null;

            // The listener call is posted because OkHttp runs this method on a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JsonRequest.this.listener.onSuccess(JsonRequest.this, result);
                }
            });
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // The body is already consumed, so the listener gets the error with the success code
            // and no data, without reading the body again.
            final int code = response.code();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JsonRequest.this.listener.onError(JsonRequest.this, code, null);
                }
            });
        }
    }

    @Override
    public void onError(Call call, final Response response) {
        JSONObject errorBody;
        try {
            // string() reads the whole body; a non-JSON error page leaves data null while the HTTP
            // code is still passed on.
            String error = response.body().string();
            errorBody = new JSONObject(error);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            errorBody = null;
        }
        final JSONObject data = errorBody;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonRequest.this.listener.onError(JsonRequest.this, response.code(), data);
            }
        });
    }

    @Override
    public void onNetworkFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This code is an enum ordinal, not an HTTP status, so listeners can tell a
                // network failure from an HTTP error only by its value.
                JsonRequest.this.listener.onError(JsonRequest.this, ErrorMessages.ErrorCode.CONNECTION.ordinal(), null);
            }
        });
    }

    @Override
    public void onProgress(long downloaded, long total, boolean done) { }

    @Override
    public RequestBody buildBody(Object content) {
        if (content instanceof JSONObject) {
            String requestBody = content.toString();
            Log.d("Handler-REQUEST", requestBody);

            // When the media type names no charset, OkHttp encodes the string as UTF-8 and adds
            // that charset.
            return RequestBody.create(JSON_MEDIA_TYPE, requestBody);
        } else {
            throw new UnsupportedOperationException("RemoteHandler does not allow non JSON content type ");
        }
    }

    /**
     * Both methods are called on the main thread, and the JSONObject passed to either one may be
     * null.
     */
    public interface JsonListener {
        void onSuccess(JsonRequest ref, JSONObject response);
        void onError(JsonRequest ref, int code, JSONObject data);
    }
}

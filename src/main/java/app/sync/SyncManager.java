/*
 * Sends single objects to the server and writes the server's answer back into Realm. enqueue
 * starts a JsonRequest at once and records the object and its SaveListener in two parallel lists.
 * The request's callback looks them up by request, removes both entries and tells the listener
 * whether the save succeeded.
 */
package app.sync;

import app.data.model.JsonCallbacks.JsonConsumer;
import app.data.model.JsonCallbacks.JsonSupplier;
import app.net.request.ApiRequest;
import app.net.request.JsonRequest;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gerencia chamadas para o servidor
 */
public class SyncManager implements JsonRequest.JsonListener {

    private static SyncManager instance = new SyncManager();
    private List<JsonRequest> pendingCalls = new ArrayList<>();
    /**
     * Parallel to pendingCalls: the entry at each index holds the object and observer for the
     * request at the same index.
     */
    private List<Map<String, Object>> pendingData = new ArrayList<>();

    public interface SaveListener {
        void onSaved(JsonConsumer object);

        void onSaveFailed(JsonConsumer object);
    }

    public static SyncManager getInstance() {
        return instance;
    }

    private SyncManager() {
    }

    public boolean enqueue(JsonSupplier object, JSONObject json, String method, String url, ApiRequest.TokenProvider tokenProvider, SaveListener observer) {
        JsonRequest request = new JsonRequest(this);
        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod(method);
        params.setUrl(url);
        params.setTokenProvider(tokenProvider);
        params.setBody(json);
        // Always returns true; only enqueueModel reports a failure.
        request.execute(params);

        Map<String, Object> data = new HashMap<>();
        data.put("object", object);
        data.put("observer", observer);
        pendingCalls.add(request);
        pendingData.add(data);
        return true;
    }

    public boolean enqueueModel(JsonSupplier object, String method, String url, ApiRequest.TokenProvider tokenProvider, SaveListener observer) {
        JSONObject json;

        try {
            // If the object cannot be serialized, nothing is sent, the observer is not called and
            // false is returned.
            json = object.get();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return enqueue(object, json, method, url, tokenProvider, observer);
    }

    private Map<String, Object> removeCall(JsonRequest request) {
        // Removing from both lists together keeps their indexes aligned for the remaining calls.
        int index = pendingCalls.indexOf(request);
        Map<String, Object> data = pendingData.get(index);
        pendingCalls.remove(request);
        pendingData.remove(data);

        return data;
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject json) {
        Map<String, Object> data = removeCall(request);
        // The stored object is cast to JsonConsumer, so an enqueued object must implement that
        // interface as well as JsonSupplier.
        JsonConsumer object = (JsonConsumer) data.get("object");
        SaveListener observer = (SaveListener) data.get("observer");

        boolean saved = true;
        // The response is written only for a non-null object and a non-null body. When no body
        // comes back, nothing is written and the save still counts as successful.
        if (object instanceof JsonSupplier && json != null) {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                object.accept(json);
                if (object instanceof RealmObject) {
                    // Objetos ainda não gerenciados são copiados para o realm
                    if (!((RealmObject) object).isManaged()) {
                        realm.copyToRealmOrUpdate((RealmObject) object);
                    }
                }
                realm.commitTransaction();
            } catch (JSONException e) {
                // The fields already written are undone and the transaction is not left open.
                realm.cancelTransaction();
                e.printStackTrace();
                saved = false;
            } finally {
                realm.close();
            }
        }
        if (observer != null) {
            if (saved) {
                observer.onSaved(object);
            } else {
                observer.onSaveFailed(object);
            }
        }
    }

    @Override
    public void onError(JsonRequest request, int errorCode, JSONObject json) {
        Map<String, Object> data = removeCall(request);
        JsonConsumer object = (JsonConsumer) data.get("object");
        SaveListener observer = (SaveListener) data.get("observer");

        // A failed request writes nothing locally and only tells the observer.
        if (observer != null) {
            observer.onSaveFailed(object);
        }
    }
}

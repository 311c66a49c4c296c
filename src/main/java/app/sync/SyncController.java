/*
 * Runs an ordered list of sync steps against the server one at a time, moved forward by request
 * callbacks. Each incremental step is fetched as JSON pages of up to 1000 records that are
 * upserted into Realm, and each file step is downloaded to a local path. A step advances only when
 * its last page is stored or its file request ends. A JSON failure or a cancellation reports an
 * error and ends the whole run. steps also serves as the running flag, so finish must clear it
 * before another start can run.
 */
package app.sync;

import android.net.Uri;
import android.util.Log;

import app.data.model.JsonCallbacks.JsonConsumer;
import app.data.model.KeyValueRecord;
import app.net.request.ApiRequest;
import app.net.request.FileDownloadRequest;
import app.net.request.JsonRequest;
import app.util.ErrorMessages;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe pra fazer a sincronização de dados com o servidor
 * Não faz a sincronização, apenas a organização e controle. A execução das
 * requisições ficam por conta de ApiRequest e seus filhos.
 */
public abstract class SyncController implements FileDownloadRequest.FileListener,
        JsonRequest.JsonListener {

    private static final String TAG = "SyncController";

    /**
     * Non-null only while a run is in progress; its position marks the step being worked on.
     */
    private ListIterator<SyncStep> steps;
    protected Set<SyncCallback> listeners;

    protected ApiRequest.TokenProvider owner;
    protected SyncStep currentStep;
    /**
     * Offset of the next page within the current step, reset to 0 for each new step.
     */
    private int offset = 0;
    private boolean firstSync;
    /**
     * Checked before and after each page is written; once it is set, the current page is rolled
     * back and the run ends with STOPPED.
     */
    protected boolean cancelled = false;

    public interface SyncCallback {
        void onStarted(boolean firstSync);
        void onStepChanged(SyncStep step);
        void onError(int errorCode);
        void onFinished();
    }

    public interface SyncStep {
        Class getModelClass();
        String getPath();
    }

    public interface IncrementalStep extends SyncStep {
        boolean isIncremental();
        Map<String, String> getQueryParams();
    }

    public interface FileStep extends SyncStep {
        String getLocalPath();
        String getFileName();
    }

    public void start(ApiRequest.TokenProvider provider, List<SyncStep> stepList, SyncCallback syncListener) {
        // The callback is added before the running check, so a caller who arrives mid-run still
        // gets the remaining events of that run.
        listeners.add(syncListener);
        if (isRunning()) {
            return;
        }
        steps = stepList.listIterator();

        Log.d(TAG, "---- STARTED ----");
        owner = provider;
        firstSync = !hasLocalData();
        notifyStarted(firstSync);
        nextStep();
    }

    protected abstract boolean hasLocalData();

    public void removeListener(SyncCallback listener) {
        listeners.remove(listener);
    }

    private boolean isRunning() {
        return steps != null;
    }

    private void nextStep() {
        // When the iterator is exhausted, the run ends through finish with no error.
        if (steps.hasNext()) {
            currentStep = steps.next();
            offset = 0;
            notifyStepChanged(currentStep);
            fetchCurrentStep();
        } else {

            finish();
        }
    }

    private void fetchCurrentStep() {

        if (currentStep instanceof IncrementalStep) {
            ApiRequest.RequestParams params = new ApiRequest.RequestParams();
            params.setUrl(currentStep.getPath());
            params.setTokenProvider(owner);
            params.setMethod("GET");

            JsonRequest request = new JsonRequest(this);
            request.execute(buildRequestUrl(params));
        } else if (currentStep instanceof FileStep) {
            // A file step downloads straight to the step's directory and file name and, unlike a
            // JSON step, sets no token provider.
            FileDownloadRequest.FileRequestBuilder builder = new FileDownloadRequest.FileRequestBuilder();
            builder.setDirectory(((FileStep) currentStep).getLocalPath());
            builder.setFileName(((FileStep) currentStep).getFileName());
            builder.setUrl(currentStep.getPath());
            builder.setMethod("GET");

            FileDownloadRequest request = new FileDownloadRequest(this);
            request.startDownload(builder);
        }

        Log.d(TAG, currentStep.toString() + " Downloading...");
    }

    private ApiRequest.RequestParams buildRequestUrl(ApiRequest.RequestParams params) {

        IncrementalStep step = (IncrementalStep) currentStep;
        String from = null;
        // Incremental steps ask only for records newer than the timestamp saved under the model
        // class name after that step last completed.
        if (step.isIncremental()) {
            from = KeyValueRecord.load(step.getModelClass().getName());
        }

        String url = params.getUrl();
        Uri.Builder builder = new Uri.Builder();
        // encodedPath keeps the step path exactly as given, while appendQueryParameter encodes
        // each query value.
        builder.encodedPath(url);
        if (from != null) {
            builder.appendQueryParameter("timestamp__gt", from);
        }
        builder.appendQueryParameter("limit", String.valueOf(1000));
        // Example: the second page of a step with saved timestamp T asks for
        // timestamp__gt=T&limit=1000&offset=1000, followed by the step's own parameters.
        builder.appendQueryParameter("offset", String.valueOf(offset));

        Map<String, String> queryParams = step.getQueryParams();
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        params.setUrl(builder.build().toString());

        return params;
    }

    private boolean storeResults(JSONArray array) {

        // A cancelled run writes nothing but returns true, so handlePage reports STOPPED rather
        // than a database error.
        if (cancelled) {
            Log.d(TAG, currentStep.toString() + " " + 0 + " Stored");
            return true;
        }
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        // All records of one page go into a single transaction, so a page is stored entirely or
        // not at all.
        try {
            upsertRecords(realm, currentStep.getModelClass(), array, firstSync);
            // A cancellation that arrives during the upsert discards the whole page.
            if (cancelled) {
                Log.d(TAG, currentStep.toString() + " " + 0 + " Stored");
                realm.cancelTransaction();
                return true;
            } else {
                Log.d(TAG, currentStep.toString() + " " + array.length() + " Stored");
                realm.commitTransaction();
            }
            return true;
        } catch (JSONException e) {
            // The caller reports the error and ends the run.
            realm.cancelTransaction();
            return false;
        } finally {
            realm.close();
        }
    }

    private void upsertRecords(Realm realm, Class modelClass, JSONArray results, boolean firstSync) throws JSONException {
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            // Each record needs guid and is_removed; if either is missing, the exception rolls
            // back the whole page in storeResults.
            String guid = object.getString("guid");
            boolean isRemoved = object.getBoolean("is_removed");

            RealmObject ob = null;
            RealmResults foundObjects = realm.where(modelClass).equalTo("guid", guid).findAll();
            if (!foundObjects.isEmpty()) {
                ob = (RealmObject) foundObjects.first();
            }

            if (isRemoved) {
                if (ob != null) {
                    // Removing a record that is not stored locally is ignored.
                    ob.deleteFromRealm();
                }
            } else {
                if (ob == null) {
                    // New objects are created with guid as their primary key and then filled from
                    // the JSON by the model's own accept.
                    ob = (RealmObject) realm.createObject(modelClass, guid);
                }
                ((JsonConsumer) ob).accept(object);
            }
        }
    }

    private void handlePage(Class modelClass, JSONObject object) {
        JSONArray array;

        try {
            // A response without a results array ends the run with a JSON error.
            array = object.getJSONArray("results");
        } catch (JSONException e) {
            onStepFailed(ErrorMessages.ErrorCode.JSON.ordinal());
            return;
        }
        boolean stored;
        int resultCount = array.length();
        Log.d(TAG, currentStep.toString() + " " + resultCount + " Received");
        stored = storeResults(array);

        if (cancelled) {
            onStepFailed(ErrorMessages.ErrorCode.STOPPED.ordinal());
        } else if (!stored) {
            onStepFailed(ErrorMessages.ErrorCode.DATABASE.ordinal());
        } else if (resultCount == 1000) {
            // Página cheia: busca a próxima
            offset += 1000;
            // For 2350 new records the step fetches offsets 0, 1000 and 2000 and gets 1000, 1000
            // and 350 results. A last page of exactly 1000 costs one more request, which returns 0
            // records.
            fetchCurrentStep();
        } else {

            if (currentStep instanceof IncrementalStep) {
                if (((IncrementalStep)currentStep).isIncremental()) {
                    try {
                        // The timestamp is saved only after the last page, so a run cut off
                        // between pages repeats the step from the previous timestamp next time.
                        String timestamp = object.getString("timestamp");
                        KeyValueRecord.save(modelClass.getName(), timestamp);
                    } catch (JSONException e) {
                        onStepFailed(ErrorMessages.ErrorCode.JSON.ordinal());
                        return;
                    }
                }
            }
            nextStep();
        }
    }

    private void onStepFailed(int errorCode) {
        // Every failure reports its error and then finishes the run, so later steps are not
        // attempted.
        Log.e(TAG, currentStep.toString() + " " + errorCode + " ERROR!");
        notifyError(errorCode);
        finish();
    }

    private void notifyStarted(boolean firstSync) {
        // The loop iterates over a copy, so a callback may call removeListener without breaking
        // it.
        for (SyncCallback cb : new ArrayList<>(listeners)) {
            cb.onStarted(firstSync);
        }
    }

    private void notifyStepChanged(SyncStep step) {
        for (SyncCallback cb : new ArrayList<>(listeners)) {
            cb.onStepChanged(step);
        }
    }

    private void notifyError(int errorCode) {
        for (SyncCallback cb : new ArrayList<>(listeners)) {
            cb.onError(errorCode);
        }
    }

    public void finish() {
        // Clearing steps lets the next start begin a new run; the listener set is kept.
        steps = null;
        Log.d(TAG, "---- FINISHED ----");
        for (SyncCallback cb : new ArrayList<>(listeners)) {
            cb.onFinished();
        }
    }

    @Override
    public void onProgress(FileDownloadRequest fileDownloadRequest, long downloadedBytes, long size) {

    }

    @Override
    public void onDownloaded(FileDownloadRequest fileDownloadRequest, File file) {

        // A file step moves on whether its download succeeded or failed.
        nextStep();
    }

    @Override
    public void onError(FileDownloadRequest fileDownloadRequest, String messageKey) {

        // Download errors are neither reported to callbacks nor able to end the run.
        nextStep();
    }

    @Override
    public void onSuccess(JsonRequest request, JSONObject jsonObject) {

        Class modelClass = currentStep.getModelClass();
        if (cancelled) {
            onStepFailed(ErrorMessages.ErrorCode.STOPPED.ordinal());
        } else if (currentStep instanceof IncrementalStep) {
            handlePage(modelClass, jsonObject);
        } else if (currentStep instanceof FileStep) {
            handleFileResponse(request, jsonObject);
        } else {
            // Only incremental and file steps are expected to receive JSON responses.
            throw new UnsupportedOperationException("Invalid SyncController Operation");
        }
    }

    @Override
    public void onError(JsonRequest request, int code, JSONObject json) {

        // The request's error code goes to callbacks unchanged.
        onStepFailed(code);
    }

    private void handleFileResponse(JsonRequest request, JSONObject jsonObject) {

    }
}

/*
 * Downloads a list of URLs one at a time through the shared MediaCache. The head of the pending
 * list is requested, and whichever callback MediaCache sends for it removes that URL and requests
 * the next one.
 */
package app.sync;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue implements MediaCache.DownloadListener {

    private static DownloadQueue instance;
    private List<String> pending = new ArrayList<>();

    public static DownloadQueue getInstance() {

        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    public void enqueue(List<String> urls) {
        // A download starts only when the list was empty. Otherwise the chain already running
        // reaches the new URLs by itself.
        boolean wasEmpty = !hasPending();
        pending.addAll(urls);
        if (wasEmpty) {
            processNext();
        }
    }

    private boolean hasPending() {
        return !pending.isEmpty();
    }

    private void processNext() {

        if (pending.isEmpty()) {
            return;
        }
        MediaCache.getInstance().requestFile(pending.get(0), this);
    }

    private void removePending(String url) {
        pending.remove(url);
        processNext();
    }

    @Override
    public void onFailure(String url) {
        removePending(url);
    }

    @Override
    public void onSuccess(String url, Uri localUri) {
        removePending(url);
    }

}

/*
 * Keeps downloaded files under a "contents" folder of the app's files directory and gives callers
 * a file URI once a URL is on disk. requestFile answers at once when the file is on disk or the
 * input is bad, joins a download already running for the same URL, or starts a FileDownloadRequest
 * and records it in pendingRequests. The download callbacks remove that record and notify every
 * listener it gathered. init must be called with a context before any request, because the cache
 * folder is resolved from it.
 */
package app.sync;

import android.content.Context;
import android.net.Uri;

import app.net.request.FileDownloadRequest;

import com.garrilor.cheerapplife.model.UserProfile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Media cache minimalista: apenas faz o download dos arquivos e os armazena
 */
public class MediaCache implements FileDownloadRequest.FileListener {
    private static MediaCache instance;
    /**
     * Set only by the first init call; later calls keep the first value.
     */
    private static volatile Context appContext;

    /**
     * Recebe notificações sobre o resultado da gravação
     */
    public interface DownloadListener {

        void onFailure(String url);

        void onSuccess(String url, Uri localUri);
    }

    /**
     * Maps each running downloader to its URL and waiting listeners, from the start of the
     * download until onDownloaded or onError removes it.
     */
    private HashMap<FileDownloadRequest, Request> pendingRequests = new HashMap<>();

    private MediaCache() {
        // singleton
    }

    public static MediaCache getInstance() {
        if (instance == null) {
            instance = new MediaCache();
        }
        return instance;
    }

    /**
     * Corrige o contexto da aplicação
     */
    public static synchronized void init(Context context) {

        // A null context is rejected only while none is set yet. The application context is stored
        // when available, since it lives as long as the process.
        if (appContext == null) {
            if (context == null) {
                throw new IllegalArgumentException("Non-null context required.");
            }
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
    }

    /**
     * Faz o download do conteúdo indicado
     *
     * @return true se o arquivo já existe em cache
     */
    public boolean requestFile(String url, DownloadListener listener) {
        // The single listener is wrapped in a list so the immediate answers below go through the
        // same notify helpers as finished downloads; those helpers skip a null listener.
        List<DownloadListener> listeners = new ArrayList<>();
        listeners.add(listener);

        if (url == null) {
            notifyFailure(null, listeners);
            return false;
        }

        // A second request for a URL that is already downloading only joins its listener list and
        // starts nothing new.
        Request request = findRequest(url);
        if (request != null) {
            request.addListener(listener);
            return false;
        }

        String[] parts = url.split("/");
        // The file keeps the last path segment of the URL as its name, inside a folder named by a
        // digest of the rest of the URL, so two URLs that end in the same name get files of their own.
        String fileName = parts[parts.length - 1];
        // For a URL ending in "/photo.png", fileName is "photo.png" and the folder name comes from
        // every character before it, trailing slash included.
        String folder = UUID.nameUUIDFromBytes(url.substring(0, url.length() - fileName.length()).getBytes()).toString();
        File directory = new File(getCacheDir(), folder);
        String path = String.format("%s/%s", directory, fileName);
        File file = new File(path);

        // A file already on disk is reported synchronously, before this method returns, and is the
        // only case that returns true.
        if (file.exists()) {
            notifySuccess(url, file, listeners);
            return true;
        }

        // A URL that java.net.URL or its URI form rejects fails at once, with no network request.
        try {
            // Testa URL
            new URL(url).toURI();
        } catch (URISyntaxException | MalformedURLException e) {
            notifyFailure(url, listeners);
            return false;
        }

        FileDownloadRequest fileDownloadRequest = new FileDownloadRequest(this);
        request = new Request(url, listener);
        // The record is stored before startDownload so the callbacks can find it however soon they
        // arrive.
        pendingRequests.put(fileDownloadRequest, request);

        FileDownloadRequest.FileRequestBuilder builder = new FileDownloadRequest.FileRequestBuilder();
        builder.setMethod("GET");
        builder.setUrl(url);
        builder.setDirectory(directory.getAbsolutePath());
        builder.setTokenProvider(UserProfile.getCurrent());
        builder.setFileName(fileName);
        fileDownloadRequest.startDownload(builder);

        return false;
    }

    /**
     * Deletes everything inside the cache folder but keeps the folder itself; running downloads
     * stay in pendingRequests.
     */
    public void clearCache() {
        try {
            FileUtils.cleanDirectory(getCacheDir());
        } catch (IOException e) {
            Logger.getLogger("Test").log(Level.INFO, "ERROR MEDIACONTROLLER!", e);
        }
    }

    private File getCacheDir() {
        String path = appContext.getFilesDir().getAbsolutePath() + File.separator + "contents";
        File cache = new File(path);
        if (!cache.exists()) {
            cache.mkdirs();
        }

        return cache;
    }

    private void notifySuccess(String url, File file, List<DownloadListener> listeners) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onSuccess(url, Uri.fromFile(file));
            }
        }
    }

    private void notifyFailure(String url, List<DownloadListener> listeners) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onFailure(url);
            }
        }
    }

    public boolean isPending(String url) {
        return findRequest(url) != null;
    }

    private Request findRequest(String url) {
        for (Request request : pendingRequests.values()) {
            if (request.getUrl().equals(url)) {
                return request;
            }
        }
        return null;
    }

    @Override
    public void onDownloaded(FileDownloadRequest downloader, File file) {
        // Removing the entry first means a later request for the same URL checks the disk again
        // instead of joining a finished download.
        Request request = pendingRequests.remove(downloader);
        if (request != null) {
            notifySuccess(request.getUrl(), file, request.getListeners());
        }
    }

    @Override
    public void onError(FileDownloadRequest downloader, String messageKey) {
        Request request = pendingRequests.remove(downloader);
        if (request != null) {
            notifyFailure(request.getUrl(), request.getListeners());
        }
    }

    @Override
    public void onProgress(FileDownloadRequest downloader, long downloadedBytes, long size) {
        // Nothing to do
    }

    /**
     * Representa uma requisição de download atual
     */
    private class Request {

        private String url;
        private List<DownloadListener> listeners = new ArrayList<>();

        Request(String url, DownloadListener listener) {
            this.url = url;
            addListener(listener);
        }

        private void addListener(DownloadListener listener) {
            listeners.add(listener);
        }

        public String getUrl() {
            return url;
        }

        private List<DownloadListener> getListeners() {
            return listeners;
        }
    }
}

package app.net.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorMessages;

/**
 * Download to a given [directory] a file from a URL which gives a File as response
 */
public class FileDownloadRequest extends ApiRequest {

    private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    private final FileListener listener;
    private String fileName;
    private String directory;

    public FileDownloadRequest(FileListener callback) {
        this.listener = callback;
    }

    /**
     * The directory and file name are stored before execute() so that onSuccess can read them on
     * the callback thread.
     */
    public void startDownload(FileRequestBuilder fileRequest) {
        this.directory = fileRequest.directory;
        this.fileName = fileRequest.fileName;
        super.execute(fileRequest);
    }
    /**
     * Writes the response body to [directory]/[fileName] and hands the file to the listener
     *
     * @param call   the initial request call
     * @param response  network response
     */
    @Override
    public void onSuccess(Call call, final Response response) {
        // Listener calls are posted to the main looper, so the UI may be touched from them.
        ResponseBody body = response.body();
        if (body == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(FileDownloadRequest.this, "empty_file");
                }
            });
            return;
        }

        try {
            // create Directory or Fetch it
            File filesDirectory = new File(directory);
            if (!filesDirectory.exists()) {
                Logger.getLogger("Test").log(Level.INFO, "creating directory: " + filesDirectory.getName());
                // The result of mkdirs() is ignored; if it fails, the sink below throws and the
                // catch handles it.
                filesDirectory.mkdirs();
            }

            // An existing file with the same name is overwritten.
            final File downloadedFile = new File(directory + File.separatorChar + fileName);

            // The file is written on the OkHttp thread before the listener is told, so the file is
            // complete when onDownloaded runs.
            try (BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile))) {
                sink.writeAll(body.source());
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloaded(FileDownloadRequest.this, downloadedFile);
                }
            });

        } catch (IOException e) {
            Logger.getLogger("Test").log(Level.INFO, "ERROR FILEHANDLER!", e);
            // A part written before the failure is not left behind to pass for the whole file.
            new File(directory + File.separatorChar + fileName).delete();

            // A full disk is reported as "no_space", any other failure (e.g. a connection dropped
            // mid-download) as a connection error.
            final String messageKey = e.getMessage() != null && e.getMessage().contains("ENOSPC") ? "no_space"
                    : ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.CONNECTION);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(FileDownloadRequest.this, messageKey);
                }
            });
        } finally {
            body.close();
        }

    }

    /**
     * Reports the "code" of the error body, or else the HTTP message, as the error key
     *
     * @param response  HTTP response that is an error
     */
    @Override
    public void onError(Call call, final Response response) {
        String error = response.message();
        try {
            // A missing body or JSON that is not valid falls back to the HTTP reason phrase.
            String body = response.body().string();
            JSONObject extra = new JSONObject(body);
            if (extra.has("code")) {
                error = extra.getString("code");
            }
        } catch (IOException | JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        final String messageKey = error;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(FileDownloadRequest.this, messageKey);
            }
        });
    }

    @Override
    public void onNetworkFailure(Call call, IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Connection failures all map to one message key, and the exception itself is
                // dropped.
                String messageKey = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.CONNECTION);
                listener.onError(FileDownloadRequest.this, messageKey);
            }
        });
    }

    @Override
    public void onProgress(final long downloaded, final long total, boolean done) {
        // Each chunk read posts one message to the main thread, so large downloads post many of
        // them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(FileDownloadRequest.this, downloaded, total);
            }
        });
    }

    public interface FileListener {
        public void onDownloaded(FileDownloadRequest call, File file);
        public void onProgress(FileDownloadRequest call, long downloaded, long total);
        public void onError(FileDownloadRequest call, String messageKey);
    }

    public static class FileRequestBuilder extends RequestParams {
        private String fileName;
        private String directory;
        /**
         * Both the directory and the file name must be set; new File(null) throws a
         * NullPointerException in onSuccess.
         */
        public void setDirectory (String directory){
            this.directory = directory;
        }
        public void setFileName (String fileName){
            this.fileName = fileName;
        }
    }
}

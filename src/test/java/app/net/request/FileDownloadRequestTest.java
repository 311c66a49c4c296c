/*
 * Runs FileDownloadRequest against the test backend and checks how failures are reported. download
 * builds a GET request with the current user's token, a target folder and a fixed file name. It
 * then waits until the listener records "downloaded" or an error key, and returns that list. One
 * test expects the error code from the server's reply; the other expects a write failure to come
 * back as the connection error message.
 */
package app.net.request;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import app.util.ErrorMessages;

import backend.TestBackend;

import com.garrilor.cheerapplife.model.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadRequestTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Every callback appends to one list, so the first entry is either "downloaded" or the error
     * key of the first failure.
     */
    private List<String> download(String url, File directory) throws Exception {
        final List<String> errors = new ArrayList<>();
        FileDownloadRequest.FileRequestBuilder builder = new FileDownloadRequest.FileRequestBuilder();
        builder.setMethod("GET");
        builder.setUrl(url);
        builder.setTokenProvider(UserProfile.getCurrent());
        builder.setDirectory(directory.getAbsolutePath());
        builder.setFileName("file.mp4");

        new FileDownloadRequest(new FileDownloadRequest.FileListener() {
            @Override public void onDownloaded(FileDownloadRequest call, File file) { errors.add("downloaded"); }
            @Override public void onProgress(FileDownloadRequest call, long downloaded, long total) { }
            @Override public void onError(FileDownloadRequest call, String messageKey) { errors.add(messageKey); }
        }).startDownload(builder);
        // The callbacks arrive after startDownload returns, so the helper polls until one has run.
        await(() -> !errors.isEmpty());
        return errors;
    }

    @Test
    public void anErrorReplyIsReportedByTheServersCode() throws Exception {
        // No file exists at this media path on the test backend, so the server answers with an
        // error reply instead of a file.
        List<String> errors = download(backend.server.url() + "/media/missing.mp4", RuntimeEnvironment.getApplication().getCacheDir());

        assertEquals("file_not_found", errors.get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFileThatCannotBeWrittenIsReportedAsAnError() throws Exception {
        // A real theme video is used so the fetch itself succeeds and only the write can fail.
        Map<String, Object> theme = ((List<Map<String, Object>>) backend.call(backend.token, "GET", "/api/themes/", null).get("results")).get(0);
        // A plain file takes the place of the folder, so file.mp4 cannot be created inside it.
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "taken");
        notAFolder.createNewFile();

        List<String> errors = download((String) theme.get("video_start_small"), notAFolder);

        // The write failure carries the same message as a lost connection, not a code of its own.
        assertEquals(ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.CONNECTION), errors.get(0));
    }
}

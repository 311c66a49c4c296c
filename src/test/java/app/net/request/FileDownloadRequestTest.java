package app.net.request;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import backend.TestBackend;

import com.garrilor.cheerapplife.model.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadRequestTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void anErrorReplyIsReportedByTheServersCode() throws Exception {
        final List<String> errors = new ArrayList<>();
        FileDownloadRequest.FileRequestBuilder builder = new FileDownloadRequest.FileRequestBuilder();
        builder.setMethod("GET");
        builder.setUrl(backend.server.url() + "/media/missing.mp4");
        builder.setTokenProvider(UserProfile.getCurrent());
        builder.setDirectory(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
        builder.setFileName("missing.mp4");

        new FileDownloadRequest(new FileDownloadRequest.FileListener() {
            @Override public void onDownloaded(FileDownloadRequest call, File file) { errors.add("downloaded"); }
            @Override public void onProgress(FileDownloadRequest call, long downloaded, long total) { }
            @Override public void onError(FileDownloadRequest call, String messageKey) { errors.add(messageKey); }
        }).startDownload(builder);
        await(() -> !errors.isEmpty());

        assertEquals("file_not_found", errors.get(0));
    }
}

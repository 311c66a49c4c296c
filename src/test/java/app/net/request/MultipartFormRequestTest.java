/*
 * Sends a clip together with a text field through MultipartFormRequest and reads the server's
 * reply. upload writes a generated mp4 into the cache folder and puts both the cheer id and the
 * File object in one JSON body. It then waits until the listener stores either the success
 * response or the error data. The tests check that the reply carries the clip's duration and the
 * cheer id, including for a file name with a space and for an unknown extension.
 */
package app.net.request;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.model.UserProfile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultipartFormRequestTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private JSONObject upload(Object cheerId, String fileName) throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        // The tests assert that the reply to this clip has a duration of 4000.
        Files.write(clip.toPath(), Backend.mp4(4000));
        final List<JSONObject> replies = new ArrayList<>();
        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
        params.setMethod("POST");
        params.setUrl("https://app.example/api/video_clips/");
        // The body mixes a plain value and a File; the request must send video_cheer as text and
        // the clip as a file part.
        params.setBody(new JSONObject().put("video_cheer", cheerId).put("video", clip));
        params.setTokenProvider(UserProfile.getCurrent());

        new MultipartFormRequest(new JsonRequest.JsonListener() {
            @Override public void onSuccess(JsonRequest ref, JSONObject response) { replies.add(response); }
            // Error data goes into the same list, so a failed upload ends the wait and fails on
            // the assertions instead of hanging.
            @Override public void onError(JsonRequest ref, int code, JSONObject data) { replies.add(data); }
        }).execute(params);
        await(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void aFileGoesUpAsAFilePartNextToTheTextFields() throws Exception {
        // A cheer is created on the backend first so the clip has one to belong to; its id comes
        // from the JSON reply.
        Object cheerId = backend.call(backend.token, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id");
        JSONObject reply = upload(cheerId, "clip.mp4");

        // The duration can come only from the uploaded bytes, so it shows the file part arrived
        // intact; video_cheer shows the text part did too.
        assertEquals(4000, reply.getInt("duration"));
        assertEquals(cheerId, reply.getInt("video_cheer"));
    }

    @Test
    public void aFileWithASpaceInItsNameOrAnUnknownExtensionGoesUpToo() throws Exception {
        Object cheerId = backend.call(backend.token, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id");

        // The same clip must upload when the part's file name has a space or an unrecognised
        // extension.
        assertEquals(4000, upload(cheerId, "mi clip.mp4").getInt("duration"));
        assertEquals(4000, upload(cheerId, "clip.video").getInt("duration"));
    }
}

package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import app.sync.MediaCache;
import app.util.ErrorMessages;

import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared test setup, as a JUnit rule: starts the backend stand-in on a free port, points the app
 * at it (api.base.url), initialises ErrorMessages and MediaCache, lets multipart uploads find the
 * MIME type of .mp4 files, and signs in a new user "ana" the way AuthHandler stores a login.
 * Other users act through {@link #call} and {@link #upload}.
 */
public class TestBackend extends ExternalResource {
    public Backend server;
    public int userId;
    public String token;

    @Override
    protected void before() throws Throwable {
        server = Backend.start(0);
        System.setProperty("api.base.url", server.url());
        ErrorMessages.init(RuntimeEnvironment.getApplication());
        MediaCache.init(RuntimeEnvironment.getApplication());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Map<String, Object> user = register("ana");
        userId = ((Number) user.get("id")).intValue();
        token = (String) user.get("token");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UserProfile.initialize(realm);
        UserProfile profile = UserProfile.create();
        profile.setUserId(userId);
        profile.setFirstName(token);
        profile.setLastName((String) user.get("username"));
        profile.setToken((String) user.get("image"));
        profile.setSetupComplete(true);
        realm.commitTransaction();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    /** Registers a user by email (password "secreto") and returns the server's reply with id and token. */
    public Map<String, Object> register(String name) {
        return call(null, "POST", "/api/register_email/",
                "{\"first_name\":\"" + name + "\",\"email\":\"" + name + "@example.com\",\"password\":\"secreto\"}");
    }

    /** One API request as the user with this token; fails the test unless the reply is a 2xx. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String token, String method, String path, String json) {
        Backend.Reply reply = server.call(method, path, token, json);
        assertTrue(method + " " + path + " -> " + reply.status + " " + reply.json, reply.status / 100 == 2);
        return (Map<String, Object>) reply.json;
    }

    /** Uploads a clip file to a cheer as the user with this token; returns the new clip. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> upload(String token, int cheerId, byte[] video) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("video_cheer", String.valueOf(cheerId))
                .addFormDataPart("video", "clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), video)).build();
        Request request = new Request.Builder().url(server.url() + "/api/video_clips/")
                .header("Authorization", "Token " + token).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
            return (Map<String, Object>) Backend.parse(response.body().string(), new int[]{0});
        }
    }

    /** Runs the main looper (where replies are delivered) until the condition holds, for up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import app.sync.DownloadQueue;
import app.sync.MediaCache;
import app.sync.SyncController;
import app.util.ErrorMessages;

import com.android.billingclient.api.BillingClient;
import com.garrilor.cheerapplife.core.BillingManager;
import com.garrilor.cheerapplife.core.CompletionNotifier;
import com.garrilor.cheerapplife.core.ModelNotifier;
import com.garrilor.cheerapplife.core.SyncListenerHolder;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.notifications.NotificationHandler;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * Shared test setup, as a JUnit rule: starts each test as a fresh install (see {@link #fresh}), starts
 * the backend stand-in on a free port, points the app at it (api.base.url), lets multipart uploads
 * find the MIME type of .mp4 files, and signs in a new user "ana" the way AuthHandler stores a login.
 * Other users act through {@link #call} and {@link #upload}.
 */
public class TestBackend extends ExternalResource {
    public Backend server;
    public int userId;
    public String token;

    @Override
    protected void before() throws Throwable {
        fresh();
        server = Backend.start(0);
        System.setProperty("api.base.url", server.url());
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
        try {
            forget();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The host makes a new Application for every test in one JVM, while the app's singletons and the
     * stand-ins' statics outlive it (first context, listeners of finished screens, syncs and downloads
     * whose replies were dropped, the store, the push subscription): forget them as a new install
     * would, then run the app's start again.
     */
    public static void fresh() throws ReflectiveOperationException {
        forget();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void forget() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{ErrorMessages.class, MediaCache.class, BillingManager.class, NotificationHandler.class}) {
            set(type, "appContext", null, null);
        }
        set(BillingManager.class, "instance", null, null);
        ((Map<?, ?>) get(MediaCache.class, "pendingRequests", MediaCache.getInstance())).clear();
        ((List<?>) get(DownloadQueue.class, "pending", DownloadQueue.getInstance())).clear();
        set(SyncController.class, "steps", SyncManager.getInstance(), null);
        ((Set<?>) get(SyncController.class, "listeners", SyncManager.getInstance())).clear();
        CompletionNotifier.getInstance().clearListener();
        ModelNotifier.getInstance().clearListener();
        SyncListenerHolder.getInstance().clearListener();
        set(BillingClient.class, "paid", null, false);
        OneSignal.setSubscription(true);
        Realm.getDefaultInstance().deleteAll();
    }

    private static Object get(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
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

/*
 * Checks how SyncManager sends a stored CheerRequest and what happens to the model afterwards.
 * seed registers a second user, who creates a cheer and invites the signed-in user, and then
 * stores that invitation in Realm. enqueue sends a given body and writes the reply into the model;
 * enqueueModel sends the model's own fields. The observer writes "saved" or "failed", and each
 * test waits for that outcome. The tests cover a reply written back to the model, a locally
 * changed status reaching the server, a reply that does not fit the model being rolled back, and a
 * refused request.
 */
package app.sync;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import app.data.model.JsonCallbacks;

import backend.TestBackend;

import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerEnqueueTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Holds "saved" or "failed"; a longer string would mean two callbacks ran for one request.
     */
    private final StringBuilder outcome = new StringBuilder();
    private final SyncManager.SaveListener observer = new SyncManager.SaveListener() {
        @Override public void onSaved(JsonCallbacks.JsonConsumer object) { outcome.append("saved"); }
        @Override public void onSaveFailed(JsonCallbacks.JsonConsumer object) { outcome.append("failed"); }
    };
    private String bea;
    private CheerRequest invitation;

    // Bea invites the signed-in user to her cheer; the invitation is stored locally as sync stores it.
    @Before
    public void seed() throws Exception {
        // A second account owns the cheer, so the signed-in user is the invitee whose invitation
        // is changed below.
        bea = (String) backend.register("bea").get("token");
        Object cheerId = backend.call(bea, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id");
        Map<String, Object> sent = backend.call(bea, "POST", "/api/invitations/", "{\"video_cheer\":" + cheerId + ",\"user\":" + backend.userId + "}");
        Realm.getDefaultInstance().beginTransaction();
        // Creating and filling a Realm object must happen between beginTransaction and
        // commitTransaction; the primary key is the guid from the server's reply.
        invitation = Realm.getDefaultInstance().createObject(CheerRequest.class, (String) sent.get("guid"));
        invitation.accept(new JSONObject(sent));
        Realm.getDefaultInstance().commitTransaction();
    }

    private String url(int id) {
        return "https://backend.example/api/invitations/" + id + "/";
    }

    @Test
    public void enqueueSendsTheBodyAndWritesTheReplyBackToTheModel() throws Exception {
        // The body sends status 1, and the assertion below shows the reply was written into the
        // stored invitation, which now reads ACCEPTED.
        SyncManager.getInstance().enqueue(invitation, new JSONObject("{\"status\":1}"), "PATCH",
                url(invitation.getRequestId()), UserProfile.getCurrent(), observer);
        await(() -> outcome.length() > 0);

        assertEquals("saved", outcome.toString());
        assertEquals(CheerRequest.RequestStatus.ACCEPTED, invitation.getRequestStatus());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void enqueueModelSendsTheModelItself() throws Exception {
        // The status is changed only locally, and enqueueModel takes no body, so the server can
        // see the change only if the model's own fields are sent.
        Realm.getDefaultInstance().beginTransaction();
        invitation.setStatus(CheerRequest.RequestStatus.REJECTED.ordinal());
        Realm.getDefaultInstance().commitTransaction();

        SyncManager.getInstance().enqueueModel(invitation, "PATCH", url(invitation.getRequestId()), UserProfile.getCurrent(), observer);
        await(() -> outcome.length() > 0);

        assertEquals("saved", outcome.toString());
        List<Map<String, Object>> onServer = (List<Map<String, Object>>) backend.call(bea, "GET", "/api/invitations/", null).get("results");
        // The cheer's owner reads the invitation back from the server; 2 must match the REJECTED
        // ordinal set above.
        assertEquals(2, ((Number) onServer.get(0).get("status")).intValue());
    }

    @Test
    public void aReplyThatDoesNotFitTheModelIsReportedAsFailedAndItsWritesUndone() throws Exception {
        // The id is kept before the call to show afterwards that the 99 echoed in the reply was
        // not left in the model.
        int id = invitation.getRequestId();
        // The device endpoint answers with the body it got, which has an id but no status.
        SyncManager.getInstance().enqueue(invitation, new JSONObject("{\"id\":99}"), "POST",
                "https://backend.example/api/device/", UserProfile.getCurrent(), observer);
        await(() -> outcome.length() > 0);

        assertEquals("failed", outcome.toString());
        assertEquals(id, invitation.getRequestId());
    }

    @Test
    public void aRefusedRequestIsReportedAsFailed() throws Exception {
        // No invitation on the backend has id 99, so the PATCH is refused and the observer must
        // report failure.
        SyncManager.getInstance().enqueueModel(invitation, "PATCH", url(99), UserProfile.getCurrent(), observer);
        await(() -> outcome.length() > 0);

        assertEquals("failed", outcome.toString());
    }
}

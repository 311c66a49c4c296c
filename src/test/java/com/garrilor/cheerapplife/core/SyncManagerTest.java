/*
 * Checks SyncManager's runs against the local backend, seeded in each test by bea with one cheer,
 * an invitation to ana, a clip and a message. A run calls onStarted, then onError at most once,
 * then onFinished, which the events list records in order. The tests cover the first and later
 * full syncs, the messages-only sync, paging, and how a run fails on a rejected token or a record
 * that doesn't fit its model. Results are checked by counting Realm rows per model.
 */
package com.garrilor.cheerapplife.core;

import static backend.TestBackend.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import app.sync.SyncController;
import app.util.ErrorMessages;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.model.Category;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final List<String> events = new ArrayList<>();
    /**
     * Step changes are ignored, so events holds only the start flag, error codes and the finish.
     */
    private final SyncController.SyncCallback callback = new SyncController.SyncCallback() {
        @Override public void onStarted(boolean firstSync) { events.add("started " + firstSync); }
        @Override public void onStepChanged(SyncController.SyncStep step) { }
        @Override public void onError(int errorCode) { events.add("error " + errorCode); }
        @Override public void onFinished() { events.add("finished"); }
    };
    private String bea;
    /**
     * Ids are kept as the JSON values the server returned and are put straight back into request
     * text.
     */
    private Object cheerId, clipId;

    // Bea organizes a cheer, invites the signed-in user, adds a clip and writes a message.
    @Before
    public void seed() throws Exception {
        bea = (String) backend.register("bea").get("token");
        cheerId = backend.call(bea, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id");
        backend.call(bea, "POST", "/api/invitations/", "{\"video_cheer\":" + cheerId + ",\"user\":" + backend.userId + "}");
        // Backend.mp4(5000) builds the clip file that bea uploads to the cheer.
        clipId = backend.upload(bea, (Integer) cheerId, Backend.mp4(5000)).get("id");
        message("hola");
    }

    private void message(String text) {
        backend.call(bea, "POST", "/api/messages/", "{\"video_cheer\":" + cheerId + ",\"text\":\"" + text + "\"}");
    }

    private void sync(boolean all) throws InterruptedException {
        // Clearing events first lets the wait below end only on this run's finish.
        events.clear();
        if (all) SyncManager.getInstance().syncAll(callback); else SyncManager.getInstance().syncMessages(callback);
        await(() -> events.contains("finished"));
    }

    private static long count(Class<?> model) {
        // The raw Class cast lets one helper count any model.
        return Realm.getDefaultInstance().where((Class) model).count();
    }

    @Test
    public void firstSyncStoresAllEightLists() throws Exception {
        sync(true);

        // true marks the first sync. The three theme, song and category records come from the
        // backend itself, the two users are ana and bea, and the cheer, invitation, clip and
        // message are one each.
        assertEquals(asList("started true", "finished"), events);
        assertEquals(asList(3L, 3L, 3L, 2L, 1L, 1L, 1L, 1L), asList(count(Theme.class), count(Song.class),
                count(Category.class), count(User.class), count(VideoCheer.class), count(CheerRequest.class),
                count(VideoClip.class), count(Comment.class)));
        // The clip's user and the invitation's cheer are linked to stored records, not left as
        // bare ids.
        assertEquals("bea", VideoClip.listAll().get(0).getAppUser().getUsername());
        assertEquals("Fiesta", CheerRequest.findById(1).getVideoCheer().getTitle());
    }

    @Test
    public void laterSyncAsksOnlyForNewerRecordsAndAppliesRemovals() throws Exception {
        sync(true);
        Realm.getDefaultInstance().beginTransaction();
        // The local edit survives the second sync only if that sync does not fetch the old message
        // again.
        Realm.getDefaultInstance().where(Comment.class).findFirst().setText("changed here");
        Realm.getDefaultInstance().commitTransaction();
        message("adiós");
        backend.call(bea, "DELETE", "/api/video_clips/" + clipId + "/", null);

        sync(true);

        // false, because an earlier sync has finished. The new message is added after the kept
        // one, and the clip deleted on the server is removed here.
        assertEquals(asList("started false", "finished"), events);
        List<Comment> comments = Realm.getDefaultInstance().where(Comment.class).findAll();
        assertEquals(asList("changed here", "adiós"), asList(comments.get(0).getText(), comments.get(1).getText()));
        assertEquals(0, count(VideoClip.class));
    }

    @Test
    public void serverErrorEndsTheRunWithOnErrorAndOnFinished() throws Exception {
        Realm.getDefaultInstance().beginTransaction();
        // The profile's first name holds the token, as TestBackend stores it, so this makes the
        // server answer 401.
        UserProfile.getCurrent().setFirstName("not-a-token");
        Realm.getDefaultInstance().commitTransaction();

        sync(true);

        // The 401 status is passed on as the error code, the run still finishes, and nothing is
        // stored.
        assertEquals(asList("started true", "error 401", "finished"), events);
        assertEquals(0, count(Theme.class));
    }

    @Test
    public void aPageWithARecordThatLacksAFieldEndsTheRunOnce() throws Exception {
        // Theme records lack the user, text and date of a message.
        SyncController.SyncStep themesAsMessages = new SyncController.IncrementalStep() {
            @Override public Class getModelClass() { return Comment.class; }
            @Override public String getPath() { return SyncManager.EndpointType.LIST_THEMES.getPath(); }
            @Override public boolean isIncremental() { return false; }
            @Override public Map<String, String> getQueryParams() { return null; }
        };
        SyncManager.getInstance().start(UserProfile.getCurrent(), asList(themesAsMessages), callback);
        await(() -> events.contains("finished"));

        // The DATABASE ordinal is reported once and no comment remains from the failed page.
        assertEquals(asList("started true", "error " + ErrorMessages.ErrorCode.DATABASE.ordinal(), "finished"), events);
        assertEquals(0, count(Comment.class));
    }

    @Test
    public void syncMessagesFetchesOnlyTheMessages() throws Exception {
        sync(false);

        assertEquals(1, count(Comment.class));
        // The messages-only sync fetches comments and leaves themes and cheers empty.
        assertEquals(0, count(Theme.class) + count(VideoCheer.class));
    }

    @Test
    public void aListOfMoreThan1000RecordsArrivesInTwoPages() throws Exception {
        // 1000 new messages plus the seeded one make 1001, one more than the test name puts on a
        // page, so all of them arrive only if a second page is fetched.
        for (int i = 0; i < 1000; i++) message("mensaje " + i);

        sync(false);

        assertEquals(asList("started true", "finished"), events);
        assertEquals(1001, count(Comment.class));
    }
}

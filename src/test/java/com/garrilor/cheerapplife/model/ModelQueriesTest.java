/*
 * Checks the model classes' static queries against a Realm store provided under the Robolectric
 * runner. Each test starts from startSession, which wipes the store through
 * UserProfile.initialize, makes user 1 the current profile and stores that user. Records are then
 * written with store, which creates a Realm object under a guid and fills it from JSON inside one
 * transaction. The cheer and invitation helpers build that JSON, so every invitation belongs to
 * user 1 and points at the cheer with the same id.
 */
package com.garrilor.cheerapplife.model;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.data.model.JsonCallbacks;
import app.sync.MediaCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelQueriesTest {
    /**
     * The session's own user (id 1), kept so the last test can check that a second initialize
     * removes it.
     */
    private User me;

    // A fresh session for user 1, as login leaves it.
    @Before
    public void startSession() throws Exception {
        MediaCache.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // initialize runs inside the open transaction; the last test shows that it removes stored
        // users and recreates one AppNotification row per type.
        UserProfile.initialize(realm);
        UserProfile.create().setUserId(1);
        realm.commitTransaction();
        me = store(User.class, "u1", "{id:1,username:'me',image:'me.jpg'}");
    }

    // Stores a record keyed by guid the way a sync page does.
    static <T extends RealmObject & JsonCallbacks.JsonConsumer> T store(Class<T> type, String guid, String json) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // createObject with a primary-key value makes the guid the key, and accept fills the other
        // fields from the JSON while the transaction is still open.
        T object = realm.createObject(type, guid);
        object.accept(new JSONObject(json));
        realm.commitTransaction();
        return object;
    }

    /**
     * Builds a cheer with status 0 and fixed other fields; only its id and organizer vary, so the
     * queries below are told apart by those two and by invitations.
     */
    private static VideoCheer cheer(String guid, int id, int organizer) throws Exception {
        return store(VideoCheer.class, guid, "{id:" + id + ",title:'t',description:'d',status:0,cover:'c.jpg',organizer:"
                + organizer + ",deadline:'2019-01-01',theme:1}");
    }

    /**
     * Keys the invitation as "i" plus the cheer id and stores the status as its ordinal, so these
     * helpers make at most one invitation per cheer.
     */
    private static CheerRequest invitation(int cheerId, CheerRequest.RequestStatus status) throws Exception {
        return store(CheerRequest.class, "i" + cheerId, "{id:" + cheerId + ",status:" + status.ordinal() + ",video_cheer:" + cheerId + ",user:1}");
    }

    @Test
    public void cheersOfTheUserAreThoseOrganizedOrJoinedAndRejectedOnesAreRemoved() throws Exception {
        // All four cheers share status 0; user 1 organizes the first and holds an accepted, a
        // rejected and a pending invitation to the others.
        VideoCheer mine = cheer("mine", 1, 1);
        VideoCheer joined = cheer("joined", 2, 2);
        invitation(2, CheerRequest.RequestStatus.ACCEPTED);
        VideoCheer refused = cheer("refused", 3, 2);
        invitation(3, CheerRequest.RequestStatus.REJECTED);
        VideoCheer pending = cheer("pending", 4, 2);
        invitation(4, CheerRequest.RequestStatus.PENDING);

        // IN_PROCESS lists only the organized cheer and the one joined by acceptance; neither the
        // rejected nor the pending invitation counts as taking part.
        assertEquals(asList(mine, joined), VideoCheer.findByStatus(VideoCheer.VideoCheerStatus.IN_PROCESS));
        assertTrue(VideoCheer.findByStatus(VideoCheer.VideoCheerStatus.FINISHED).isEmpty());
        // Cheer 2 has an accepted invitation but organizer 2, so only cheer 1 is active for
        // organizer 1.
        assertEquals(asList(mine), VideoCheer.findActiveByOrganizer(1));

        // removeHidden drops only the cheer whose invitation was rejected; the pending one stays
        // listed.
        VideoCheer.removeHidden();
        assertEquals(asList(mine, joined, pending), VideoCheer.listAll());
    }

    @Test
    public void invitationsAreFoundByCheerAndUserAndPendingOnesForTheCurrentUser() throws Exception {
        cheer("joined", 2, 2);
        CheerRequest accepted = invitation(2, CheerRequest.RequestStatus.ACCEPTED);
        cheer("pending", 4, 2);
        CheerRequest pending = invitation(4, CheerRequest.RequestStatus.PENDING);

        // The first argument is a user id: user 1 holds the invitation to cheer "joined" and user
        // 2 holds none, so that lookup gives null.
        assertSame(accepted, CheerRequest.findByVideoCheerGuidAndUser(1, "joined"));
        assertNull(CheerRequest.findByVideoCheerGuidAndUser(2, "joined"));
        // Only cheer 4's invitation is pending, and the current user is the one set up in
        // startSession.
        assertEquals(asList(pending), CheerRequest.findPendingForCurrentUser());
    }

    @Test
    public void monthHoldsOneOffEventsInRangeAndRepeatedEventsOfAnyYear() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The arguments used here are name, type, date, whether the event repeats yearly, and a
        // user id (the birthday test deletes by it).
        Event inRange = Event.create("in range", null, Event.EventType.EVENT, day.parse("2019-03-10"), false, 0, null);
        Event.create("last year", null, Event.EventType.EVENT, day.parse("2018-03-10"), false, 0, null);
        Event birthday = Event.create("birthday", null, Event.EventType.BIRTHDAY, day.parse("1990-03-31"), true, 2, null);
        Event.create("april", null, Event.EventType.BIRTHDAY, day.parse("1990-04-01"), true, 3, null);

        // For March 2019 the one-off event of that month is kept and the one-off of the year
        // before is not; the yearly event on the 31st matches by month alone, and the yearly one
        // on the 1st of April falls outside.
        assertEquals(asList(inRange, birthday), Event.findByMonth(3, 2019));
    }

    @Test
    public void monthRunsToTheEndOfItsLastDayWhateverItsLength() throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // An evening on the last day of March must fall inside March, and an event at midnight
        // opening May must stay out of April. December must also run to the end of its 31st day
        // without spilling into the next year.
        Event march31 = Event.create("evening", null, Event.EventType.EVENT, time.parse("2019-03-31 20:00"), false, 0, null);
        Event.create("may day", null, Event.EventType.EVENT, time.parse("2019-05-01 00:00"), false, 0, null);
        Event newYearsEve = Event.create("party", null, Event.EventType.EVENT, time.parse("2019-12-31 23:00"), false, 0, null);

        assertEquals(asList(march31), Event.findByMonth(3, 2019));
        assertTrue(Event.findByMonth(4, 2019).isEmpty());
        assertEquals(asList(newYearsEve), Event.findByMonth(12, 2019));
    }

    @Test
    public void birthdayOfAUserIsDeletedOnceAndUsersAreFoundByName() throws Exception {
        // deleteByUserId returns the event it removed, so a second call for the same user finds
        // nothing and returns null.
        Event birthday = Event.create("bea", null, Event.EventType.BIRTHDAY, null, true, 2, null);
        assertSame(birthday, Event.deleteByUserId(2));
        assertNull(Event.deleteByUserId(2));

        User bea = store(User.class, "u2", "{id:2,username:'bea',image:'b.jpg'}");
        // The partial name "be" matches only the second user, not the session user "me".
        assertEquals(asList(bea), User.findByName("be"));
    }

    @Test
    public void notificationsAreCountedPerCheerAndAction() throws Exception {
        VideoCheer cheer = cheer("mine", 1, 1);
        // Two message_created and one video_clip_created are counted for cheer id 1, while
        // unknown_action adds nothing, so the total is 3 rather than 4.
        CheerNotification.increment(1, "message_created");
        CheerNotification.increment(1, "message_created");
        CheerNotification.increment(1, "video_clip_created");
        CheerNotification.increment(1, "unknown_action");

        assertEquals(3, CheerNotification.totalCount(cheer));
        // Filtering by the action list gives 2, and removing those leaves only the clip count of
        // 1.
        assertEquals(2, CheerNotification.totalCount(cheer, asList("message_created")));
        CheerNotification.removeAll(cheer, asList("message_created"));
        assertEquals(1, CheerNotification.totalCount(cheer));
    }

    @Test
    public void settingsHoldOneRowPerTypeAndActionsMapOntoThem() {
        // startSession's initialize leaves exactly one settings row per NotificationType.
        assertEquals(AppNotification.NotificationType.values().length, AppNotification.listAll().size());
        // Actions map onto types: invitation_rejected resolves to the same UPDATE_INVITATION row
        // that findByType returns.
        assertSame(AppNotification.findByType(AppNotification.NotificationType.UPDATE_INVITATION),
                AppNotification.findByAction("invitation_rejected"));
        assertNull(AppNotification.findByAction("unknown_action"));
    }

    @Test
    public void clipsOfACheerComeInOrderAndErroredOnesCanBeLeftOut() throws Exception {
        cheer("mine", 1, 1);
        // Each triple is clip id, order and error flag. Orders 2, 0 and 1 sort the clips as 12,
        // 13, 11, and leaving out the errored clip 12 gives 13, 11.
        for (int[] clip : new int[][] {{11, 2, 0}, {12, 0, 1}, {13, 1, 0}}) {
            store(VideoClip.class, "c" + clip[0], "{id:" + clip[0] + ",user:1,video_cheer:1,video_small:'v.mp4',thumbnail:'t.jpg',"
                    + "duration:1000,order:" + clip[1] + ",has_error:" + (clip[2] == 1) + "}");
        }

        assertEquals(asList(12, 13, 11), clipIds(VideoClip.listByCheerGuid("mine")));
        assertEquals(asList(13, 11), clipIds(VideoClip.listErrorFreeByCheerGuid("mine")));
    }

    /**
     * Compares ids rather than Realm objects, so a failed assertion shows which clips came back
     * and in what order.
     */
    private static List<Integer> clipIds(List<VideoClip> clips) {
        List<Integer> ids = new ArrayList<>();
        for (VideoClip clip : clips) {
            ids.add(clip.getClipId());
        }
        return ids;
    }

    @Test
    public void chatMessagesOfADayAreOrderedByTime() throws Exception {
        VideoCheer cheer = cheer("mine", 1, 1);
        // The later message is stored first and with microsecond precision, the earlier one with
        // no fraction; both forms must parse for the list to sort them by time.
        store(Comment.class, "m1", "{user:1,text:'later',video_cheer:1,date:'2019-01-01T18:00:00.000000Z'}");
        store(Comment.class, "m2", "{user:1,text:'earlier',video_cheer:1,date:'2019-01-01T09:00:00Z'}");

        List<Comment> chat = Comment.listByVideoCheer(cheer);
        assertEquals("earlier", chat.get(0).getCommentText());
        assertEquals("later", chat.get(1).getCommentText());
    }

    @Test
    public void productsAreFoundByTheirStoreSku() throws Exception {
        // android_id carries the store SKU that findByIdentifier matches.
        Category product = store(Category.class, "p1", "{title:'t',description:'d',color:'#fff',icon:'i.png',android_id:'extra_time',order:1}");

        assertSame(product, Category.findByIdentifier("extra_time"));
    }

    @Test
    public void validatedReceiptsAwaitConsumptionOldestFirst() {
        // Receipts at 2000, 1000 and 500 ms are validated, the last one also consumed, and the one
        // at 100 ms is never validated. Pending consumption keeps only validated, unconsumed
        // receipts, oldest first, so 1000 comes before 2000.
        PurchaseReceipt newer = PurchaseReceipt.create("o1", "{}", "sku", new Date(2000));
        newer.markValidated();
        PurchaseReceipt older = PurchaseReceipt.create("o2", "{}", "sku", new Date(1000));
        older.markValidated();
        PurchaseReceipt consumed = PurchaseReceipt.create("o3", "{}", "sku", new Date(500));
        consumed.markValidated();
        consumed.markConsumed();
        PurchaseReceipt.create("o4", "{}", "sku", new Date(100));

        assertEquals(asList(older, newer), PurchaseReceipt.listPendingConsumption());
    }

    @Test
    public void blockedUsersAreListed() throws Exception {
        // is_blocked in the JSON sets the flag that findBlocked filters on, and the session user
        // stays out.
        User blocked = store(User.class, "u2", "{id:2,username:'bea',image:'b.jpg',is_blocked:true}");

        assertEquals(asList(blocked), User.findBlocked());
    }

    @Test
    public void initializeWipesTheStoreAndTheProfileSendsItsApiToken() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Running initialize a second time clears the store again inside this transaction.
        UserProfile.initialize(realm);
        UserProfile profile = UserProfile.create();
        // Login keeps the API token as the first name and the picture as the token.
        profile.setFirstName("abc123");
        profile.setToken("https://backend.example/media/me.jpg");
        realm.commitTransaction();

        // The session user stored in startSession is gone, while the settings rows are back to one
        // per type.
        assertNull(User.findById(me.getId()));
        assertEquals(AppNotification.NotificationType.values().length, AppNotification.listAll().size());
        assertSame(profile, UserProfile.getCurrent());
        // The header is "Token " followed by the first-name field.
        assertEquals("Token abc123", UserProfile.getCurrent().getTokenHeader());
    }
}

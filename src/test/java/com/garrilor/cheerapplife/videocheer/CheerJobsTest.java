/*
 * Runs each cheer job class against TestBackend and checks both the callback it fires and what it
 * leaves in the local store. Callbacks are captured through calls: calls.of gives a listener for
 * an interface, next returns the name of the next method called on it, and arg reads that call's
 * arguments. create, upload and sync wrap the common setups: saving a cheer, uploading a generated
 * MP4 of a given length, and running a full sync to its end. Records made directly at the backend
 * appear locally only after sync.
 */
package com.garrilor.cheerapplife.videocheer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.sync.SyncController;
import app.util.DateFormatter;
import app.util.ErrorMessages;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.UserSearch;
import com.garrilor.cheerapplife.clip.VideoClipDeleter;
import com.garrilor.cheerapplife.clip.VideoClipUploader;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.invitation.InvitationCreator;
import com.garrilor.cheerapplife.invitation.InvitationDeleter;
import com.garrilor.cheerapplife.invitation.InvitationRememberer;
import com.garrilor.cheerapplife.invitation.InvitationStatusUpdater;
import com.garrilor.cheerapplife.messages.MessageSender;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.CheerRequest.RequestStatus;
import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cheer jobs (cheers, clips, preview, final video, invitations, chat) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheerJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Calls calls = new Calls();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Date deadline = DateFormatter.parseDate("2030-06-15");
    /**
     * The message for ErrorCode.GENERAL, which the invitation jobs report once the server no
     * longer has the invitation.
     */
    private static String general() {
        return ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.GENERAL);
    }

    private VideoCheer create() throws InterruptedException {
        // The second argument of onSaved is true for a create and false for an update, as the
        // first test checks.
        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).create("Fiesta", "Para Luis", deadline, null);
        assertEquals("onSaved", calls.next());
        return (VideoCheer) calls.arg(0);
    }

    private String upload(VideoCheer cheer, int ms) throws Exception {
        File file = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Backend.mp4 builds a clip of the given length in milliseconds, and the upload
            // reports that length back as the clip's duration.
            out.write(Backend.mp4(ms));
        }
        VideoClipUploader uploader = new VideoClipUploader();
        uploader.setListener(calls.of(VideoClipUploader.UploadListener.class));
        uploader.upload(context, cheer.getCheerId(), file);
        // Returns the callback name, onUploaded or onUploadError; its argument stays readable
        // through calls.arg.
        return calls.next();
    }

    private void sync() throws InterruptedException {
        // A separate Calls keeps sync progress callbacks out of the test's own queue, and the loop
        // skips them until onFinished.
        Calls sync = new Calls();
        SyncController.SyncCallback callback = sync.of(SyncController.SyncCallback.class);
        SyncManager.getInstance().syncAll(callback);
        while (!sync.next().equals("onFinished")) { }
        // Removing the listener stops later syncs in the same test from calling into this finished
        // recorder.
        SyncManager.getInstance().removeListener(callback);
    }

    @Test
    public void cheerIsCreatedUpdatedAndDeleted() throws Exception {
        VideoCheer cheer = create();
        assertTrue((Boolean) calls.arg(1));
        assertSame(cheer, VideoCheer.findById(cheer.getCheerId()));
        assertEquals(deadline, cheer.getDeadline());

        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).update(cheer, "Fiesta sorpresa", "Para Luis", deadline, null);
        assertEquals("onSaved", calls.next());
        assertFalse((Boolean) calls.arg(1));
        assertEquals("Fiesta sorpresa", cheer.getTitle());

        new VideoCheerDeleter(calls.of(VideoCheerDeleter.DeleteCallback.class)).delete(cheer);
        assertEquals("onDeleted", calls.next());
        assertNull(VideoCheer.findById(cheer.getCheerId()));
    }

    @Test
    public void cheerErrorsReachTheListener() throws Exception {
        // A blank title and an empty description fail validation and name the title field.
        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).create(" ", "", deadline, null);
        assertEquals("onFieldError", calls.next());
        assertEquals("title", calls.arg(0));

        // Gone on the server: the local cheer stays.
        VideoCheer cheer = create();
        // Deleting at the backend first makes the job's delete get a 404; its message reaches
        // onError and the local cheer is kept.
        backend.call(backend.token, "DELETE", "/api/video_cheers/" + cheer.getCheerId() + "/", null);
        new VideoCheerDeleter(calls.of(VideoCheerDeleter.DeleteCallback.class)).delete(cheer);
        assertEquals("onError", calls.next());
        assertEquals(ErrorMessages.getErrorMessageForCode(404), calls.arg(0));
        assertNotNull(VideoCheer.findById(cheer.getCheerId()));
    }

    @Test
    public void clipIsUploadedUnlessTooLongAndDeleted() throws Exception {
        VideoCheer cheer = create();
        assertEquals("onUploaded", upload(cheer, 5000));
        VideoClip clip = (VideoClip) calls.arg(0);
        assertSame(clip, VideoClip.findById(clip.getClipId()));
        assertEquals(1, VideoClip.listByCheerGuid(cheer.getGuid()).size());
        assertEquals(5000, clip.getDuration());

        // 130000 ms exceeds the allowed length, so the upload reports the max-duration string
        // instead of a clip.
        assertEquals("onUploadError", upload(cheer, 130000));
        assertEquals(context.getString(R.string.error_max_video_cheer_duration), calls.arg(0));

        new VideoClipDeleter(calls.of(VideoClipDeleter.DeleteListener.class)).delete(clip.getClipId());
        assertEquals("onDeleted", calls.next());
        assertNull(VideoClip.findById(clip.getClipId()));
    }

    @Test
    public void previewIsProcessedThenReady() throws Exception {
        sync();
        VideoCheer cheer = create();
        upload(cheer, 5000);
        PreviewRequester requester = new PreviewRequester(calls.of(PreviewRequester.PreviewCallback.class));
        // The first request starts processing. Later requests, polled every 50 ms, answer
        // onAlreadyProcessing until the preview exists, and then onPreviewReady gives the path
        // stored on the cheer.
        requester.requestPreview(cheer);
        assertEquals("onProcessing", calls.next());
        String answer;
        do {
            Thread.sleep(50);
            requester.requestPreview(cheer);
        } while ((answer = calls.next()).equals("onAlreadyProcessing"));
        assertEquals("onPreviewReady", answer);
        assertEquals(calls.arg(0), cheer.getPreviewClip());
    }

    @Test
    public void finalVideoNeedsExtraTimeBeyondTheFreeSeconds() throws Exception {
        VideoCheer cheer = create();
        // Two 100000 ms clips together exceed the free seconds and ask for extra time; after one
        // is deleted, the single clip fits and the cheer is finished.
        upload(cheer, 100000);
        upload(cheer, 100000);
        VideoClip second = (VideoClip) calls.arg(0);
        FinalVideoFetcher fetcher = new FinalVideoFetcher(calls.of(FinalVideoFetcher.FinalVideoCallback.class));
        fetcher.fetchFinal(cheer);
        assertEquals("onExtraTime", calls.next());

        new VideoClipDeleter(calls.of(VideoClipDeleter.DeleteListener.class)).delete(second.getClipId());
        // Consumes the delete's callback so that the next read is the fetcher's.
        calls.next();
        fetcher.fetchFinal(cheer);
        assertEquals("onFinished", calls.next());
        assertEquals(VideoCheer.VideoCheerStatus.FINISHED, cheer.getStatus());
    }

    @Test
    public void searchedUserIsInvitedRemindedAndUninvited() throws Exception {
        Map<String, Object> bea = backend.register("bea");
        // The birth date set at the backend must reach the local user created from the search
        // result.
        backend.call((String) bea.get("token"), "PUT", "/api/user/" + bea.get("id") + "/", "{\"birth_date\":\"1990-05-04\"}");
        VideoCheer cheer = create();
        new UserSearch(calls.of(UserSearch.Listener.class)).search("bea", true);
        assertEquals("onResults", calls.next());
        UserSearch.SearchResult found = ((List<UserSearch.SearchResult>) calls.arg(0)).get(0);

        InvitationCreator creator = new InvitationCreator(calls.of(InvitationCreator.InviteCallback.class));
        creator.invite(cheer, found);
        assertEquals("onInvited", calls.next());
        CheerRequest invitation = CheerRequest.findByVideoCheer(cheer).get(0);
        User user = User.findByGuid(found.getGuid());
        assertSame(user, invitation.getUser());
        assertEquals(DateFormatter.parseDate("1990-05-04"), user.getBirthDate());
        assertEquals(RequestStatus.PENDING, invitation.getRequestStatus());
        // Inviting the same user to the same cheer again ends in onError.
        creator.invite(cheer, found);
        assertEquals("onError", calls.next());

        new InvitationRememberer(calls.of(InvitationRememberer.RememberCallback.class)).remember(invitation);
        assertEquals("onRemembered", calls.next());
        new InvitationDeleter(calls.of(InvitationDeleter.DeleteInviteCallback.class)).delete(invitation);
        assertEquals("onDeleted", calls.next());
        assertNull(CheerRequest.findById(invitation.getRequestId()));
    }

    @Test
    public void invitationGoneOnTheServerGivesErrors() throws Exception {
        int bea = ((Number) backend.register("bea").get("id")).intValue();
        VideoCheer cheer = create();
        // The invitation is made at the backend and synced, then deleted there, so remembering and
        // deleting it both fail with the general message and the local record stays.
        Object id = backend.call(backend.token, "POST", "/api/invitations/", "{\"video_cheer\":" + cheer.getCheerId() + ",\"user\":" + bea + "}").get("id");
        sync();
        CheerRequest invitation = CheerRequest.findById(((Number) id).intValue());
        backend.call(backend.token, "DELETE", "/api/invitations/" + id + "/", null);

        new InvitationRememberer(calls.of(InvitationRememberer.RememberCallback.class)).remember(invitation);
        assertEquals("onError", calls.next());
        assertEquals(general(), calls.arg(0));
        new InvitationDeleter(calls.of(InvitationDeleter.DeleteInviteCallback.class)).delete(invitation);
        assertEquals("onError", calls.next());
        assertSame(invitation, CheerRequest.findById(invitation.getRequestId()));
    }

    @Test
    public void guestAcceptsAndRejectsAnInvitation() throws Exception {
        String bea = (String) backend.register("bea").get("token");
        Object cheer = backend.call(bea, "POST", "/api/video_cheers/", "{\"title\":\"Boda\",\"deadline\":\"2030-01-01\"}").get("id");
        // The other user organizes the cheer and invites the session user, so after sync the
        // session user is the guest who answers.
        Object id = backend.call(bea, "POST", "/api/invitations/", "{\"video_cheer\":" + cheer + ",\"user\":" + backend.userId + "}").get("id");
        sync();
        CheerRequest invitation = CheerRequest.findById(((Number) id).intValue());
        InvitationStatusUpdater updater = new InvitationStatusUpdater(calls.of(InvitationStatusUpdater.StatusCallback.class));
        // Each status change must reach both the callback argument and the stored invitation, and
        // rejecting after accepting is allowed.
        for (RequestStatus status : new RequestStatus[]{RequestStatus.ACCEPTED, RequestStatus.REJECTED}) {
            updater.updateStatus(invitation, status);
            assertEquals("onStatusUpdated", calls.next());
            assertEquals(status, calls.arg(0));
            assertEquals(status, invitation.getRequestStatus());
        }

        // Once the invitation is gone at the backend, a status update reports the general message.
        backend.call(bea, "DELETE", "/api/invitations/" + id + "/", null);
        updater.updateStatus(invitation, RequestStatus.ACCEPTED);
        assertEquals("onError", calls.next());
        assertEquals(general(), calls.arg(0));
    }

    @Test
    public void messageIsSentAndStored() throws Exception {
        VideoCheer cheer = create();
        MessageSender sender = new MessageSender(calls.of(MessageSender.Callback.class));
        sender.send("¡Hola!", cheer);
        assertEquals("onSaved", calls.next());
        Comment comment = (Comment) calls.arg(0);
        assertEquals("¡Hola!", comment.getText());
        assertEquals(comment.getGuid(), Comment.listByVideoCheer(cheer).get(0).getGuid());

        // A blank message is refused, and the message for code 400 reaches onError.
        sender.send(" ", cheer);
        assertEquals("onError", calls.next());
        assertEquals(ErrorMessages.getErrorMessageForCode(400), calls.arg(0));
    }
}

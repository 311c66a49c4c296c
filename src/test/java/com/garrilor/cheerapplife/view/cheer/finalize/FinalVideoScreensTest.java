/*
 * Robolectric tests of PreviewCheerActivity and FinalCheerActivity against the backend. cheer
 * posts a cheer and uploads MP4 clips of the given lengths, sync runs a full sync, and open
 * launches a screen with the cheer id in cheerKey. The preview test makes the first preview
 * request fail by pointing api.base.url at an address the app cannot reach. It then retries, gives
 * the backend's preview path to NotificationService as a push, and accepts twice on either side of
 * the extra-time rule. The final-video test covers playing, sharing, storing to Movies, opening a
 * guest's profile and deleting.
 */
package com.garrilor.cheerapplife.view.cheer.finalize;

import static backend.TestBackend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.sync.SyncController;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.services.NotificationService;
import com.garrilor.cheerapplife.view.cheer.video.DeleteCheerActivity;
import com.garrilor.cheerapplife.view.cheer.video.ExtraCheerTimeActivity;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;
import com.garrilor.cheerapplife.view.splash.FinalVideoSplash;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The preview of a cheer (requested, rendered, played, accepted) and the final video screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalVideoScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Id of the cheer made by cheer(...); open and the push both use it.
     */
    private int cheer;

    /** A cheer of ana's with clips of these lengths. */
    private void cheer(int... ms) throws Exception {
        // Creates the cheer, then uploads one clip per length in milliseconds; cheer(100000,
        // 100000), for example, gives two 100 s clips.
        cheer = ((Number) backend.call(backend.token, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id")).intValue();
        for (int length : ms) {
            backend.upload(backend.token, cheer, Backend.mp4(length));
        }
    }

    private static void sync() throws InterruptedException {
        Calls sync = new Calls();
        SyncManager.getInstance().syncAll(sync.of(SyncController.SyncCallback.class));
        // Calls before onFinished are skipped; the loop ends at onFinished.
        while (!sync.next().equals("onFinished")) { }
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The cheer is passed by id, and setup takes the screen through to resumed.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("cheerKey", cheer)).setup().get();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields a later start,
        // or null when there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The push the backend's push service sends when a preview is rendered, handled by NotificationService. */
    @SuppressWarnings("unchecked")
    private void previewFinishedPush() throws Exception {
        // A one-element array lets the lambda hand the path out.
        String[] path = new String[1];
        await(() -> {
            List<Map<String, Object>> cheers = (List<Map<String, Object>>) backend.call(backend.token, "GET", "/api/video_cheers/", null).get("results");
            // Polls the backend until the first cheer has a preview_clip, which means its render
            // is done.
            return (path[0] = (String) cheers.get(0).get("preview_clip")) != null;
        });
        // The intent NotificationService reads: a title, plus additionalData JSON with the action,
        // the cheer id and the preview path.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class).putExtra("title", "CheerApp")
                .putExtra("additionalData", "{\"action\":\"video_cheer_preview_finished\",\"video_cheer\":" + cheer + ",\"path\":\"" + path[0] + "\"}");
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, push);
        // startCommand(0, 1) passes no flags and start id 1; the push is handled once the service
        // stops itself.
        service.create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void previewIsRequestedAgainAfterAnErrorPlaysAndIsAcceptedOnceTimeAllows() throws Exception {
        cheer(100000, 100000);
        sync();
        // The real base URL is kept so it can be restored after the failing first request.
        String url = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        PreviewCheerActivity screen = open(PreviewCheerActivity.class);
        View retry = screen.findViewById(R.id.final_cheer_revision_retry_btn), accept = screen.findViewById(R.id.final_cheer_revision_accept_btn);
        // The retry button appears once the first request has failed.
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("Cumpleaños", ((TextView) screen.findViewById(R.id.final_cheer_revision_theme_name)).getText().toString());
        System.setProperty("api.base.url", url);

        // Retry: the backend renders (201, processing), then its push brings the preview, which plays.
        retry.performClick();
        // The retry button hides as soon as it is tapped, before the render finishes.
        assertEquals(View.GONE, retry.getVisibility());
        previewFinishedPush();
        VideoView video = screen.findViewById(R.id.final_cheer_videoView);
        await(video::isPlaying);
        // Once the preview plays, accept is enabled and the progress layout is gone.
        assertTrue(accept.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.final_revision_cheer_progress_layout).getVisibility());

        // 200 s of clips need extra time beyond the free 180 s.
        accept.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The two 100 s clips add up to 200 s, over the free 180 s, so accepting leads to
        // ExtraCheerTimeActivity.
        await(() -> ExtraCheerTimeActivity.class.getName().equals(started(screen)));

        // With a single 100 s clip left, the next accept fits the free time, leads to
        // FinalVideoSplash and marks the local cheer FINISHED.
        backend.call(backend.token, "DELETE", "/api/video_clips/2/", null); // the second clip
        accept.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> FinalVideoSplash.class.getName().equals(started(screen)));
        assertEquals(VideoCheer.VideoCheerStatus.FINISHED, VideoCheer.findById(cheer).getStatus());
    }

    @Test
    public void finalVideoPlaysIsSharedStoredOpensProfilesAndIsDeleted() throws Exception {
        // The second user becomes a guest: the organizer invites them, and the invitee then
        // PATCHes the invitation's status.
        Map<String, Object> bea = backend.register("bea");
        cheer(5000);
        Object invitation = backend.call(backend.token, "POST", "/api/invitations/", "{\"video_cheer\":" + cheer + ",\"user\":" + bea.get("id") + "}").get("id");
        backend.call((String) bea.get("token"), "PATCH", "/api/invitations/" + invitation + "/", "{\"status\":1}");
        // The final endpoint returns the final_clip URL that sharing must send.
        String finalClip = (String) backend.call(backend.token, "GET", "/api/video_cheers/" + cheer + "/final/", null).get("final_clip");
        sync();
        FinalCheerActivity screen = open(FinalCheerActivity.class);
        VideoView video = screen.findViewById(R.id.final_cheer_videoView);
        await(video::isPlaying);
        View share = screen.findViewById(R.id.final_cheer_share_btn), store = screen.findViewById(R.id.final_cheer_download_btn);
        assertTrue(share.isEnabled() && store.isEnabled());

        share.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser that wraps the real intent in EXTRA_INTENT; its EXTRA_TEXT must
        // be the final clip URL.
        assertEquals(finalClip, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Stored into Movies/<title>.mp4, once the permission is granted and the storage mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.performClick();
        // The permission is granted but the storage is not mounted, so storing fails with the
        // error dialog.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.final_video_storing_error), shadowOf(error).getMessage().toString());
        // Mounting the storage and creating Movies lets the second attempt succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        store.performClick();
        // The copy runs off the UI thread: the click returns with the loading dialog up; the toast comes at its end.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        await(() -> !loading.isShowing());
        assertEquals(screen.getString(R.string.final_video_storing_finished), ShadowToast.getTextOfLatestToast());
        // The stored file must match the file the video view plays byte for byte, and it is named
        // after the title, Fiesta.mp4.
        assertArrayEquals(Files.readAllBytes(new File(shadowOf(video).getVideoURIString().replace("file://", "")).toPath()),
                Files.readAllBytes(new File(movies, "Fiesta.mp4").toPath()));

        RecyclerView people = screen.findViewById(R.id.final_cheer_recyclerView);
        // Row 1 is the guest; tapping it opens UserProfileActivity with that user's id in userId.
        people.getChildAt(1).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(((Number) bea.get("id")).intValue(), profile.getIntExtra("userId", 0));

        screen.findViewById(R.id.final_cheer_delete).performClick();
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeleteCheerActivity.class.getName(), delete.getComponent().getClassName());
        DeleteCheerActivity deleting = Robolectric.buildActivity(DeleteCheerActivity.class, delete).setup().get();
        deleting.findViewById(R.id.delete_cheers_button).performClick();
        await(deleting::isFinishing);
        assertNull(VideoCheer.findById(cheer));
        // The delete screen's result code goes back with no data, and the final screen closes on a
        // deletion.
        shadowOf(screen).receiveResult(delete, shadowOf(deleting).getResultCode(), null);
        assertTrue(screen.isFinishing());
    }
}

/*
 * Exercises the clip screens against the test backend: recording or picking a clip in
 * CreateVideoClipActivity and uploading it. On the cheer's video tab in MainCheerActivity it
 * covers listing, playing, reordering, deleting and swiping clips, a preview without a theme, the
 * recording timer and the route to buying extra time. open() builds ana's cheer on the server,
 * syncs it into Realm and keeps the opened activity and the stored cheer in fields that the
 * helpers read. Touch gestures are sent through the window, and time is advanced by idling the
 * main looper, so animations and delayed work run within the test.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.sync.SyncController;
import app.util.ErrorMessages;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.BillingManagerTest;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.inapppurchase.InAppPurchaseActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import io.realm.Realm;

import net.alhazmy13.mediapicker.PickerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The clip jobs, driven from CheerVideoFragment (in MainCheerActivity) and CreateVideoClipActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Set by open(); the helpers that read the list need open() called first.
     */
    private MainCheerActivity main;
    private VideoCheer cheer;

    /** ana's cheer with clips of these lengths (ms; 0: no duration, errored) by ana and bea in turn, synced and opened. */
    private void open(int... clips) throws Exception {
        Map<String, Object> bea = backend.register("bea");
        int id = ((Number) backend.call(backend.token, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id")).intValue();
        backend.call(backend.token, "POST", "/api/invitations/", "{\"video_cheer\":" + id + ",\"user\":" + bea.get("id") + "}");
        // Even indexes upload with ana's token and odd ones with bea's, so open(4000, 0, 6000)
        // gives ana, then bea with the errored clip, then ana.
        for (int i = 0; i < clips.length; i++) {
            // A length of 0 or less uploads eight zero bytes in place of an MP4.
            backend.upload(i % 2 == 0 ? backend.token : (String) bea.get("token"), id, clips[i] > 0 ? Backend.mp4(clips[i]) : new byte[8]);
        }
        Calls sync = new Calls();
        SyncManager.getInstance().syncAll(sync.of(SyncController.SyncCallback.class));
        while (!sync.next().equals("onFinished")) { }
        cheer = VideoCheer.findById(id);
        // buildActivity sets the component on the bare Intent; idling afterwards lets posted work,
        // such as filling the clip list, run.
        main = Robolectric.buildActivity(MainCheerActivity.class, new Intent().putExtra("cheerKey", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.video_cheers_recycler_view);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // works only for rows on screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private int[] storedOrder() {
        // Clip ids in the order the local store lists them, used to check that a drag was saved.
        return VideoClip.listByCheerGuid(cheer.getGuid()).stream().mapToInt(VideoClip::getClipId).toArray();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The second of idling lets the dialog close and lets the work the button started go on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Touches the clip list at the first point (in the list's coordinates), holds it for a long press if asked, moves through
     * the others and lets go there; the events go through the window, as a finger's do.
     */
    private void gesture(boolean hold, float... xy) {
        // All events of one gesture share this down time, as MotionEvent expects.
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        // The events go to the root view, so list coordinates are shifted by the list's position
        // in the window.
        list().getLocationInWindow(at);
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last is UP and the rest are MOVE, so a gesture needs at
            // least two pairs; with only one pair the DOWN is never released.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list().getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + xy[i], at[1] + xy[i + 1], 0));
            // Holding one second after DOWN exceeds the platform's long-press timeout, which
            // starts a drag; otherwise 50 ms passes between events.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 && hold ? 1000 : 50));
        }
        // Settles any animation, then draws so the offsets of the swiped or dragged row are
        // applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
    }

    /** Draws the clip list, where a swiped row is moved and faded. */
    private void draw() {
        // createBitmap rejects a zero size, so the list must be laid out before drawing.
        list().draw(new Canvas(Bitmap.createBitmap(list().getWidth(), list().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Picks a video of this length through the gallery picker stand-in. */
    private static void pick(CreateVideoClipActivity create, int ms) throws Exception {
        // The click starts the picker for a result; only create() runs on the picker, which then
        // starts its own gallery request.
        create.findViewById(R.id.camera_video_picker).performClick();
        IntentForResult toPicker = shadowOf(create).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker.intent).create().get();
        // A real MP4 of the given length in the app cache, so the duration the app reads matches
        // ms.
        File file = new File(create.getCacheDir(), "galeria.mp4");
        FileUtils.writeByteArrayToFile(file, Backend.mp4(ms));
        // The picker's gallery request is answered with the file's URI, and the picker's own
        // result is then passed back to the clip screen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(create).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void recordedClipIsUploadedAndListed() throws Exception {
        open();
        View upload = main.findViewById(R.id.video_cheers_upload_video);
        upload.performClick();
        // Without a camera feature, the upload button shows a dialog instead of starting the
        // camera screen.
        assertEquals(main.getString(R.string.main_cheer_dialog_no_camera), dialogMessage());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        upload.performClick();
        IntentForResult toCamera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7002, toCamera.requestCode);
        CreateVideoClipActivity create = Robolectric.buildActivity(CreateVideoClipActivity.class, toCamera.intent).setup().get();
        View save = create.findViewById(R.id.camera_save_btn);

        create.findViewById(R.id.camera_record_btn).performClick();
        // Without camera and audio permissions, recording only shows a toast and save stays
        // hidden.
        assertEquals(create.getString(R.string.user_profile_permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, save.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        create.findViewById(R.id.camera_record_btn).performClick();
        assertFalse(save.isEnabled());
        // Save starts disabled and becomes enabled within 1.1 s of recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf((VideoView) create.findViewById(R.id.camera_preview_videoView)).getVideoURIString());
        create.findViewById(R.id.camera_upload_btn).performClick();
        // The upload runs in the background; the screen closes with RESULT_OK when it succeeds.
        TestBackend.await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Handing the result to main stores and lists the clip, and after the upload the finish
        // label is red.
        shadowOf(main).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals(1, VideoClip.listByCheerGuid(cheer.getGuid()).size());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(ContextCompat.getColor(main, R.color.cheerappRed), ((TextView) main.findViewById(R.id.main_cheer_finish)).getCurrentTextColor());
    }

    @Test
    public void pickedClipIsUploadedUnlessTooLong() throws Exception {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateVideoClipActivity create = Robolectric.buildActivity(CreateVideoClipActivity.class,
                new Intent().putExtra("cheerKey", cheer.getCheerId())).setup().get();
        // 130 s is over the limit, so uploading shows the maximum duration error once the progress
        // dialog is replaced.
        pick(create, 130000);
        create.findViewById(R.id.camera_upload_btn).performClick();
        TestBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(create.getString(R.string.error_max_video_cheer_duration), dialogMessage());

        // The repeat button clears the picked clip so another can be picked; a 5 s clip uploads
        // and is stored with the duration read from the file.
        create.findViewById(R.id.camera_repeated_btn).performClick();
        pick(create, 5000);
        create.findViewById(R.id.camera_upload_btn).performClick();
        TestBackend.await(create::isFinishing);
        assertEquals(5000, VideoClip.listByCheerGuid(cheer.getGuid()).get(0).getDuration());
    }

    @Test
    public void clipListShowsOwnersAndErrorsPlaysTheTappedClipAndShowsTheTime() throws Exception {
        // The rows are ana's 4 s clip, bea's errored clip and ana's 6 s clip.
        open(4000, 0, 6000);
        assertEquals(3, list().getAdapter().getItemCount());
        // Waits until the third row's thumbnail has loaded, seen by its 64-pixel width.
        TestBackend.await(() -> ((BitmapDrawable) ((ImageView) row(2).findViewById(R.id.video_cheer_fragment_cell_image)).getDrawable()).getBitmap().getWidth() == 64);
        assertEquals("ana", ((TextView) row(0).findViewById(R.id.video_cheer_fragment_cell_user)).getText().toString());
        assertEquals("bea", ((TextView) row(1).findViewById(R.id.video_cheer_fragment_cell_user)).getText().toString());
        // Only the errored clip shows the warning.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.video_cheer_fragment_cell_warning).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.video_cheer_fragment_cell_warning).getVisibility());

        // The third row is the second playable clip.
        row(2).performClick();
        VideoView video = (VideoView) main.findViewById(R.id.video_cheers_video_view);
        TestBackend.await(() -> String.valueOf(shadowOf(video).getVideoURIString()).contains("clip_"));
        // The played file is the downloaded 6 s clip, byte for byte.
        assertArrayEquals(Backend.mp4(6000), FileUtils.readFileToByteArray(new File(Uri.parse(shadowOf(video).getVideoURIString()).getPath())));

        // The counter sums the playable clips: 4000 + 6000 ms gives 00:10, and the errored clip
        // adds nothing.
        assertEquals("00:10' / 30'", ((TextView) main.findViewById(R.id.txv_time_counter)).getText().toString());
        assertEquals("03:00' - Free", ((TextView) main.findViewById(R.id.txv_free_time)).getText().toString());
    }

    @Test
    public void previewWithoutThemePlaysOnlyTheClips() throws Exception {
        open(4000);
        VideoView video = (VideoView) main.findViewById(R.id.video_cheers_video_view);
        View playIcon = main.findViewById(R.id.video_cheers_video_view_icon_play);
        // The preview starts with the theme's opening video.
        TestBackend.await(() -> String.valueOf(shadowOf(video).getVideoURIString()).contains("theme_start"));
        // The theme goes away, as a sync leaves it when the cheer names a theme not stored here.
        Realm.getDefaultInstance().beginTransaction();
        cheer.setTheme(null);
        Realm.getDefaultInstance().commitTransaction();

        // Ending the theme video moves on to the first clip, even though the theme is now null.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        TestBackend.await(() -> String.valueOf(shadowOf(video).getVideoURIString()).contains("clip_"));
        // After the last clip there is no outro: the preview stops, and a tap starts it again at the clip.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        main.findViewById(R.id.video_cheers_card_view_video).performClick();
        TestBackend.await(() -> playIcon.getVisibility() == View.GONE);
        assertTrue(shadowOf(video).getVideoURIString().contains("clip_"));
    }

    @Test
    public void timerStopsAtTheCapOfAPlaybackAndWithTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No extras in the Intent, so the timer is tested without a cheer.
        ActivityController<CreateVideoClipActivity> controller = Robolectric.buildActivity(CreateVideoClipActivity.class).setup();
        CreateVideoClipActivity create = controller.get();
        ProgressBar bar = (ProgressBar) create.findViewById(R.id.camera_progress_bar);
        // A picked clip longer than the cap: the bar stays full, and nothing is saved or restarted.
        pick(create, 130000);
        // After idling past two minutes the bar holds at 120000, below the picked 130000 ms, so
        // its progress is capped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(120000, bar.getProgress());

        // Left while recording: the timer ends with the screen.
        create.findViewById(R.id.camera_repeated_btn).performClick();
        // Records for two seconds, then leaves with back and tears the controller down through
        // destroy.
        create.findViewById(R.id.camera_record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        create.findViewById(R.id.camera_back_button).performClick();
        controller.pause().stop().destroy();
        // Progress read after destroy must not change over the next minute, which shows the timer
        // stopped with the screen.
        int progress = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void draggedClipKeepsItsNewOrder() throws Exception {
        open(4000, 5000, 6000);
        int[] before = storedOrder();
        // An array so the anonymous observer can set it.
        boolean[] reloaded = {false};
        // onChanged fires on a full data-set reload, not on item move notifications, so the flag
        // stays false if the drag only moves rows.
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Rows are 120 px wide: the first is dragged past the second.
        gesture(true, 60, 50, 130, 50, 200, 50, 200, 50);
        // The stored order has the first two clips swapped and the third unchanged.
        assertArrayEquals(new int[]{before[1], before[0], before[2]}, storedOrder());
        assertFalse("the list was reloaded while dragging", reloaded[0]);
    }

    @Test
    public void clipIsDeletedAfterConfirmation() throws Exception {
        open(4000, 5000);
        // The id of the second clip, bea's 5 s one, by stored order.
        int id = VideoClip.listByCheerGuid(cheer.getGuid()).get(1).getClipId();
        row(1).findViewById(R.id.video_cheer_fragment_cell_deleteBtn).performClick();
        assertEquals(main.getString(R.string.main_cheer_dialog_delete_video_clip), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Waits for the local copy to be removed.
        TestBackend.await(() -> VideoClip.findById(id) == null);
        assertEquals(1, list().getAdapter().getItemCount());
        // Deleting the clip again directly on the server gives 404, so the app deleted it there
        // too.
        assertEquals(404, backend.server.call("DELETE", "/api/video_clips/" + id + "/", backend.token, null).status);
    }

    @Test
    public void swipedClipAsksTheSameConfirmation() throws Exception {
        open(4000);
        int id = VideoClip.listByCheerGuid(cheer.getGuid()).get(0).getClipId();
        // With no hold, the finger moves from y 50 up to -80, above the top of the list: a
        // vertical swipe on the only row.
        gesture(false, 60, 50, 60, 30, 60, -80, 60, -80);
        assertEquals(main.getString(R.string.main_cheer_dialog_delete_video_clip), dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        // After cancelling, drawing shows the row back in place and fully opaque.
        draw();
        assertEquals(1f, row(0).getAlpha(), 0);
        assertEquals(0f, row(0).getTranslationY(), 0);

        // Gone at the server meanwhile: the error is shown and the clip stays.
        backend.call(backend.token, "DELETE", "/api/video_clips/" + id + "/", null);
        gesture(false, 60, 50, 60, 30, 60, -80, 60, -80);
        // Confirming now fails with the 404 message, and the local clip is kept.
        press(AlertDialog.BUTTON_POSITIVE);
        TestBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(ErrorMessages.getErrorMessageForCode(404), dialogMessage());
        assertNotNull(VideoClip.findById(id));
    }

    @Test
    public void extraTimeOpensThePurchaseScreenThatClosesOnceBoughtOrRefused() throws Exception {
        open();
        // The extra time button opens the purchase screen directly, not for a result.
        main.findViewById(R.id.video_cheers_extra_time).performClick();
        assertEquals(InAppPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each pass builds a fresh extra time screen: the first pass refuses and the second pays.
        for (boolean paid : new boolean[]{false, true}) {
            ExtraCheerTimeActivity extra = Robolectric.buildActivity(ExtraCheerTimeActivity.class).setup().get();
            extra.findViewById(R.id.extra_time_cheers_purchase_button).performClick();
            IntentForResult toPurchase = shadowOf(extra).getNextStartedActivityForResult();
            InAppPurchaseActivity purchase = Robolectric.buildActivity(InAppPurchaseActivity.class, toPurchase.intent).setup().get();
            if (paid) {
                // A static switch that makes the next purchase count as paid; it is set before a
                // product is tapped.
                BillingManagerTest.setPaid(true);
                ((RecyclerView) purchase.findViewById(R.id.recycler_in_app_purchase)).getChildAt(0).performClick();
                TestBackend.await(purchase::isFinishing);
            } else {
                purchase.findViewById(R.id.in_app_purchase_btn_refuse).performClick();
            }
            // The purchase screen's result code is passed back to the extra time screen by hand,
            // and that screen finishes either way.
            shadowOf(extra).receiveResult(toPurchase.intent, shadowOf(purchase).getResultCode(), null);
            assertTrue(extra.isFinishing());
        }
    }
}

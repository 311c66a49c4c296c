/*
 * Drives NotificationService with push payloads under Robolectric, backed by TestBackend, and
 * counts what the notification manager shows. push builds the start intent with a title and the
 * payload under additionalData, runs the service until it stops itself, then flushes the main
 * looper before reading the count. The tests check that a preview push syncs its cheer and stores
 * the preview path, and how the notification settings and unknown actions change what is shown.
 */
package com.garrilor.cheerapplife.services;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.TestBackend;

import com.garrilor.cheerapplife.model.AppNotification;
import com.garrilor.cheerapplife.model.VideoCheer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Rule
    public TestBackend backend = new TestBackend();

    // Delivers a push as the push service does: the service handles it on its own worker thread;
    // returns how many notifications are shown.
    private int push(String data) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .putExtra("title", "CheerApp").putExtra("additionalData", data);
        final ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, intent);
        service.create().startCommand(0, 1);
        // The service works on its own thread, so the test waits until it stops itself rather than
        // reading right after startCommand.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Idling the main looper runs any work the service posted there before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).size();
    }

    @Test
    public void previewFinishedSyncsTheCheerStoresThePreviewAndShows() throws Exception {
        // The cheer exists only at the backend, so finding it locally afterwards shows that the
        // push made the service sync it.
        int cheerId = (Integer) backend.call(backend.token, "POST", "/api/video_cheers/",
                "{\"title\":\"Fiesta\",\"deadline\":\"2030-01-01\"}").get("id");
        String path = backend.server.url() + "/media/preview.mp4";
        assertEquals(1, push("{\"action\":\"video_cheer_preview_finished\",\"video_cheer\":" + cheerId
                + ",\"path\":\"" + path + "\"}"));
        assertEquals(path, VideoCheer.findById(cheerId).getPreviewClip());
    }

    @Test
    public void theTypeSwitchDecidesWhetherAPushShowsAndUnknownActionsNever() throws Exception {
        assertEquals(1, push("{\"action\":\"invitation_created\",\"video_cheer\":1,\"invitation\":1}"));
        // With NEW_INVITATION turned off, the repeated push is expected to leave the count at 1,
        // and so is the unknown action after it.
        AppNotification.findByType(AppNotification.NotificationType.NEW_INVITATION).updateNotified(false);
        assertEquals(1, push("{\"action\":\"invitation_created\",\"video_cheer\":1,\"invitation\":1}"));
        assertEquals(1, push("{\"action\":\"cheer_liked\"}"));
    }
}

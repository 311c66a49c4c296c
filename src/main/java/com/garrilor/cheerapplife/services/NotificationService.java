package com.garrilor.cheerapplife.services;

import app.sync.SyncController;

import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;
import com.garrilor.cheerapplife.core.ModelNotifier;
import com.garrilor.cheerapplife.core.SyncListenerHolder;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.AppNotification;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification receiver manager class
 * Waits for the synchronization every time a notification is received
 *
 */
public class NotificationService extends NotificationExtenderService {

    // flag that indicates when the synchronization has finished
    private volatile boolean notificationHandled;

    /**
     * notification handler
     * @param notification notification request data
     */
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {

        // Only the extra-data payload is inspected; a notification without one returns true
        // immediately without waiting for synchronization.
        JSONObject data = notification.payload.additionalData;
        if (data == null) {
            return true;
        } else {
            // set a false flag
            notificationHandled = false;

            // wait the app is ready
            awaitAppReady();

            // check the notification action
            String action = data.optString("action", null);

            // The value returned by handleAction is what this handler returns for the
            // notification.
            return handleAction(action, data);
        }
    }

    /**
     * handle the action when a notification is received
     * @param action string id of the action that was received
     * @param data object data
     */
    private boolean handleAction(String action, JSONObject data) {

        // A payload without an "action" key returns true without looking up any stored
        // notification.
        if (action == null) {
            return true;
        }

        AppNotification notification;
        switch (action) {
            case "invitation_created":
                notification = AppNotification.findByType(AppNotification.NotificationType.NEW_INVITATION);
                break;
            case "invitation_reminder":
                notification = AppNotification.findByType(AppNotification.NotificationType.REMIND_INVITATION);
                break;
            case "invitation_rejected":
            case "invitation_accepted":
                notification = AppNotification.findByType(AppNotification.NotificationType.UPDATE_INVITATION);
                break;
            case "message_created":
                notification = AppNotification.findByType(AppNotification.NotificationType.CHAT_MESSAGE);
                break;
            case "video_clip_created":
                notification = AppNotification.findByType(AppNotification.NotificationType.NEW_VIDEO_CLIP);
                break;
            case "video_cheer_finished":
            case "video_cheer_preview_finished":
            case "video_cheer_error":
                // Posted to the main looper and not awaited, so the cheer update may run after
                // this method has already returned.
                handleCheerOnMainThread(data); // async (no wait)
                notification = AppNotification.findByType(AppNotification.NotificationType.END_CHEER);
                break;
            default:
                // Unknown actions return true, the same as a missing action.
                return true;
        }
        // Returns false once the matching stored notification reports it was already notified.
        return !notification.isNotified();
    }

    /**
     * wait until the app is ready to handle the notification
     */
    private void awaitAppReady() {

        // 1. first register a listener to know when the synchronization has finished
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The listener is registered on the main thread while the calling thread blocks in the
        // loop below, so the main thread must not be the caller or the post never runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().syncAll(new SyncController.SyncCallback() {
                    @Override
                    public void onStarted(boolean isFirstTimeLogIn) {
                    }

                    @Override
                    public void onStepChanged(SyncController.SyncStep syncStep) {
                    }

                    @Override
                    public void onFinished() {
                        // Both finish and error end the wait; an error is treated the same as a
                        // completed sync.
                        finishListening(this);
                    }

                    @Override
                    public void onError(int error) {
                        finishListening(this);
                    }
                });
            }
        });

        // 2. then, await for the process to finish
        int pause = 1000;
        int timeout = 30 * pause; // 30 seconds
        int elapsed = 0;
        // Polls once per second and gives up after 30 seconds (30 × 1000 ms), so the handler never
        // blocks longer than about 30 s even if no sync callback arrives.
        while (!notificationHandled && elapsed < timeout) {
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                Logger.getLogger("Test").log(Level.WARNING, "Interrupted!", e);
                // Restores the interrupt flag; later sleeps then throw at once, so the loop runs
                // out its remaining iterations without pausing.
                Thread.currentThread().interrupt();
            }
            elapsed += pause;
        }
    }

    /**
     * Called from inside the callback, so the listener removes itself while the sync controller is
     * notifying.
     */
    private void finishListening(SyncController.SyncCallback listener) {
        // finish the waiting loop
        notificationHandled = true;
        SyncManager.getInstance().removeListener(listener);
    }

    /**
     * handle the finish of a cheer processing
     * @param cheer cheer that finished
     */
    private void handleCheerOnMainThread(final JSONObject cheer) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateVideoCheer(cheer);
            }
        });
    }

    /**
     * handle the finish of a cheer processing
     * @param cheer cheer that finished
     */
    private void updateVideoCheer(JSONObject cheer) {
        // updateVideoCheer is only reached from the three video_cheer actions, so "action" is
        // present here; a call for any other payload could leave it null.
        String action = cheer.optString("action", null);

        if (action.equals("video_cheer_preview_finished")) {
            try {
                int id = cheer.getInt("video_cheer");
                VideoCheer videoCheer = VideoCheer.findById(id);
                if (videoCheer != null) {
                    videoCheer.setPreviewClip(cheer.getString("path"));
                    // Preview and final clips notify different listeners: previews go to
                    // ModelNotifier, final clips to SyncListenerHolder.
                    ModelNotifier.getInstance().notifyListener(videoCheer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals("video_cheer_finished")) {
            try {
                int id = cheer.getInt("video_cheer");
                VideoCheer videoCheer = VideoCheer.findById(id);
                if (videoCheer != null) {
                    videoCheer.setFinalClip(cheer.getString("path"));
                    SyncListenerHolder.getInstance().notifyListener(videoCheer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

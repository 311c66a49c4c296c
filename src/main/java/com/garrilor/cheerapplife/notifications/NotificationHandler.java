package com.garrilor.cheerapplife.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.garrilor.cheerapplife.core.CompletionNotifier;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.FinalCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.PreviewCheerActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;

import org.json.JSONObject;

/**
 * Receives push notification events, parses their JSON payload and opens the matching screen,
 * always on top of MainActivity.
 */
public class NotificationHandler implements  OneSignal.NotificationOpenedHandler, OneSignal.NotificationReceivedHandler {

    /**
     * Holds the application context so that starting activities does not keep an Activity alive.
     */
    private static volatile Context appContext;

    /**
     * Only the first call has any effect; later calls are ignored even with a different context.
     */
    public static synchronized void initialize(Context context) {
        // Must run before any notification arrives, because startWithBackStack uses appContext
        // without a null check.
        if (appContext == null) {
            if (context == null) {
                throw new IllegalArgumentException("Non-null context required.");
            } else if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
    }

    private void openCheer(OSNotification result) {
        JSONObject data = result.payload.additionalData;
        // A missing "video_cheer" becomes 0 and a missing "action" becomes an empty string before
        // they reach the counter.
        CheerNotification.increment(data.optInt("video_cheer"), data.optString("action"));

        CompletionNotifier.getInstance().notifyCompleted();
    }

    @Override
    public void notificationOpened(final OSNotificationOpenResult result) {
        // The event may arrive off the main thread, so routing is posted to the main looper, where
        // the Handler in startWithBackStack is created.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                routeAction(result);
            }
        });
    }

    private void routeAction(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        // A notification without a data payload is ignored.
        if(data == null) return;

        // The explicit null fallback makes a missing "action" skip dispatch instead of matching a
        // case.
        dispatch(data.optString("action", null), data);
    }

    // Dispatches actions from the notification to their respective parsers
    private void dispatch(String action, JSONObject data) {
        // Actions not listed below are dropped without opening anything.
        if(action == null) return;

        switch (action) {
            case "invitation_created":
            case "invitation_reminder":
                openInvitation(data);
                break;

            case "invitation_accepted":
            case "invitation_rejected":
                onInvitationResponse(data);
                break;

            case "message_created":
                onMessageCreated(data);
                break;

            case "video_clip_created":
                onClipCreated(data);
                break;

            case "video_cheer_finished":
                onCheerFinished(data);
                break;

            case "video_cheer_preview_finished":
                onPreview(data);
                break;

            // Error notifications go to the same preview screen as a finished preview.
            case "video_cheer_error":
                onPreview(data);
                break;

            default:
                break;
        }
    }

    private void openInvitation(JSONObject data) {
        int invitationId = data.optInt("invitation");
        VideoCheer cheer = VideoCheer.findById(data.optInt("video_cheer"));
        CheerRequest request = CheerRequest.findById(invitationId);

        // Both the cheer and the invitation must exist locally, otherwise only the main screen is
        // opened.
        if(cheer == null || request == null) {
            startWithBackStack(MainActivity.class, null);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("invitationKey", invitationId);

            startWithBackStack(AcceptInvitationActivity.class, extras);
        }
    }

    private void onClipCreated(JSONObject data) {
        // The second argument is the tab index that MainCheerActivity receives under "tabKey"
        // while the cheer is in progress.
        openCheerScreen( data.optInt("video_cheer"), 0 );
    }

    private void onInvitationResponse(JSONObject data) {
        openCheerScreen( data.optInt("video_cheer"), 1 );
    }

    private void onMessageCreated(JSONObject data) {
        openCheerScreen( data.optInt("video_cheer"), 3 );
    }

    private void onCheerFinished(JSONObject data) {
        int cheerId = data.optInt("video_cheer");
        VideoCheer cheer = VideoCheer.findById(cheerId);

        if(cheer == null) {
            startWithBackStack(MainActivity.class, null);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("cheerKey", cheerId);
            startWithBackStack(FinalCheerActivity.class, extras);
        }
    }

    private void onPreview(JSONObject data) {
        int cheerId = data.optInt("video_cheer");
        VideoCheer cheer = VideoCheer.findById(cheerId);

        if(cheer == null) {
            startWithBackStack(MainActivity.class, null);
        } else {
            Bundle extras = new Bundle();
            extras.putInt("cheerKey", cheerId);
            startWithBackStack(PreviewCheerActivity.class, extras);
        }
    }

    private void openCheerScreen(int cheerId, int initialTab) {
        VideoCheer cheer = VideoCheer.findById(cheerId);

        if(cheer == null) {
            // If cheer is absent, open main screen
            startWithBackStack(MainActivity.class, null);
        } else if(cheer.getStatus() == VideoCheer.VideoCheerStatus.IN_PROCESS) {
            // If cheer is in progress, open it on the given tab
            Bundle extras = new Bundle();
            extras.putInt("cheerKey", cheerId);
            extras.putInt("tabKey", initialTab);

            startWithBackStack(MainCheerActivity.class, extras);
        } else {
            // Otherwise open final cheer screen with its contents
            Bundle extras = new Bundle();
            extras.putInt("cheerKey", cheerId);
            startWithBackStack(FinalCheerActivity.class, extras);
        }
    }

    // After a short delay, starts MainActivity as a fresh task and the given activity on top of it
    private void startWithBackStack(final Class activity, final Bundle extras) {
        // Created from the main-thread call path, so the delayed task also runs on the main
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent home = new Intent(appContext, MainActivity.class);
                // CLEAR_TASK with NEW_TASK wipes the current task, so MainActivity becomes its
                // root and Back from the target screen returns to it.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(home);

                Intent intent = new Intent(appContext, activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(extras != null) intent.putExtras(extras);
                appContext.startActivity(intent);
            }
        }, 100);
    }

    @Override
    public void notificationReceived(final OSNotification result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openCheer(result);
            }
        });

    }
}

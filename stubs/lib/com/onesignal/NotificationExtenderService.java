// Stands in for OneSignal SDK 3.x's NotificationExtenderService (com.onesignal), the service that lets
// the app decide per push whether it is shown. Delivering a push is the host's part: it starts the
// app's subclass with an intent holding the extras "title", "body" and "additionalData" (a JSON object
// string, may be absent). Off the main thread the subclass is asked; unless it answers true (handled),
// the push is shown as a notification and the received handler is told. Tapping the notification
// starts this service again with "opened" set, which tells the opened handler. Nothing is delivered
// while the subscription is off.
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {
    private static int lastId;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    /** Returns true when the app has handled the push and it must not be shown. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        String data = intent.getStringExtra("additionalData");
        try {
            notification.payload.additionalData = data == null ? null : new JSONObject(data);
        } catch (JSONException e) {
            return;
        }
        if (intent.getBooleanExtra("opened", false)) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            if (OneSignal.openedHandler != null) OneSignal.openedHandler.notificationOpened(result);
            return;
        }
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = notification.payload;
        if (!OneSignal.subscribed || onNotificationProcessing(received)) return;

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++lastId;
        Intent open = new Intent(intent).putExtra("opened", true);
        manager.notify(id, new NotificationCompat.Builder(this, "push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, open, PendingIntent.FLAG_IMMUTABLE))
                .build());
        if (OneSignal.receivedHandler != null) OneSignal.receivedHandler.notificationReceived(notification);
    }
}

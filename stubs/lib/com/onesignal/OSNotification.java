// Stands in for OneSignal SDK 3.x's OSNotification (com.onesignal): a received push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}

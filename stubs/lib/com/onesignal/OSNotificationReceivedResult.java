// Stands in for OneSignal SDK 3.x's OSNotificationReceivedResult (com.onesignal): a push handed to
// NotificationExtenderService before it is shown.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}

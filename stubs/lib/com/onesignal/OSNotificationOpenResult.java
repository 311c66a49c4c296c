// Stands in for OneSignal SDK 3.x's OSNotificationOpenResult (com.onesignal): a push the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}

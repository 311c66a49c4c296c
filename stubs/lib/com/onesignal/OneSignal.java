// Stands in for the OneSignal Android SDK 3.x (com.onesignal), the push service, which cannot be had
// here. There is no push server: the device id is made here (once per process, with no push token),
// and a push reaches the app when the host starts the app's NotificationExtenderService with it
// (see there). Subscription is on until setSubscription(false).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String userId = UUID.randomUUID().toString();
    static volatile Context appContext;
    static volatile NotificationOpenedHandler openedHandler;
    static volatile NotificationReceivedHandler receivedHandler;
    static volatile boolean subscribed = true;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            openedHandler = opened;
            receivedHandler = received;
        }
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, null);
    }

    /** Removes the notifications shown so far. */
    public static void clearOneSignalNotifications() {
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}

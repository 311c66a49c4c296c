/*
 * Turns OneSignal push subscription on or off for the app. init subscribes and, once OneSignal
 * reports the device's player ID, registers that ID with DeviceRegistrar, but only when a current
 * user exists and has finished setup. shutdown clears the notifications already shown and
 * unsubscribes.
 */
package com.garrilor.cheerapplife.core;

import com.onesignal.OneSignal;
import com.garrilor.cheerapplife.notifications.DeviceRegistrar;
import com.garrilor.cheerapplife.model.UserProfile;

public class NotificationSetup {
    public static void init() {
        OneSignal.setSubscription(true);
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String pushToken) {
                UserProfile currentUser = UserProfile.getCurrent();
                if (currentUser != null && currentUser.isSetupComplete()) {
                    DeviceRegistrar registrar = new DeviceRegistrar();
                    registrar.register(playerId);
                }
            }
        });
    }

    public static void shutdown() {
        OneSignal.clearOneSignalNotifications();
        OneSignal.setSubscription(false);
    }
}

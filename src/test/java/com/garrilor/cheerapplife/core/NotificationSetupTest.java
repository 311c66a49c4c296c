/*
 * Checks that NotificationSetup.init sends the push client's device id to the backend for the
 * signed-in user.
 */
package com.garrilor.cheerapplife.core;

import static backend.TestBackend.await;

import backend.TestBackend;

import com.onesignal.OneSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSetupTest {
    @Rule
    public TestBackend backend = new TestBackend();

    @Test
    public void initRegistersTheDeviceIdOfTheSetUpProfile() throws Exception {
        NotificationSetup.init();
        final String[] deviceId = new String[1];
        // The id arrives through a callback, so it is kept in a one-element array and compared
        // inside the wait.
        OneSignal.idsAvailable((userId, pushToken) -> deviceId[0] = userId);
        // Waits on the main looper until the backend holds the same push id for ana.
        await(() -> deviceId[0].equals(backend.server.pushIdOf(backend.userId)));
    }
}

/*
 * Starts the real application under Robolectric and checks two ways into it. One is the manifest's
 * launcher screen, which shows the tutorial on the first run only and skips the login screens once
 * a profile has finished setup. The other is a tapped push, which NotificationService turns into
 * the matching cheer or invitation screen with MainActivity started as well. Each test first
 * resets the app's singletons and the Realm store through TestBackend.fresh, so the tests share no
 * state. launch and next read the launcher and the activities it starts, and open and next do the
 * same for a push.
 */
package com.garrilor.cheerapplife;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.util.ErrorMessages;

import backend.TestBackend;

import com.garrilor.cheerapplife.core.BillingManager;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.services.NotificationService;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.FinalCheerActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationActivity;
import com.garrilor.cheerapplife.view.login.LoginSelectorActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.tutorial.TutorialActivity;

import io.realm.Realm;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Read when the test object is built, so it is the Application of the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // The host makes a new Application for every test in one JVM, while the app's singletons keep
    // the first context they are given, as in the app's single process: forget it and start again.
    @Before
    public void startAfresh() throws Exception {
        // Proves that Robolectric created the manifest's application class, so the start-up being
        // tested is the app's own.
        assertTrue(app instanceof CheerApplication);
        TestBackend.fresh();
    }

    // Opens the app as the home screen does, through the manifest's launcher entry.
    private Activity launch() {
        // The intent is resolved from the manifest, as a home screen would do. The assertion pins
        // the launcher entry to LoginSelectorActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginSelectorActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so any redirect the screen makes in those steps has
        // already been recorded.
        return Robolectric.buildActivity(LoginSelectorActivity.class, intent).setup().get();
    }

    private String next() {
        // Each call takes one recorded start from the shadow. It returns null once none are left.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theStartUpRunsAndTheLauncherOpensWithTheTutorialOnlyOnTheFirstRun() {
        // A message for 500 and a BillingManager instance both exist before any screen opens, so
        // the start-up has already prepared them.
        assertNotNull(ErrorMessages.getErrorMessageForCode(500));
        assertNotNull(BillingManager.getInstance());

        // On the first launch the selector stays open and starts the tutorial. On the second
        // launch it starts nothing, so the first-run mark outlasts the screen within one install.
        assertFalse(launch().isFinishing());
        assertEquals(TutorialActivity.class.getName(), next());
        assertFalse(launch().isFinishing());
        assertNull(next());

        // A user who has finished the setup skips the login screens.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UserProfile.initialize(realm);
        UserProfile.create().setSetupComplete(true);
        realm.commitTransaction();
        // With setup complete, the selector finishes itself and hands over to MainActivity.
        assertTrue(launch().isFinishing());
        assertEquals(MainActivity.class.getName(), next());
    }

    // Taps a push as the push service hands it on (its service started with "opened"); checks that
    // MainActivity is started under the screen and returns the screen's intent.
    private Intent open(String data) throws Exception {
        // "additionalData" carries the push payload as a JSON string, and "opened" marks it as a
        // tap rather than a delivery.
        Intent tap = new Intent(app, NotificationService.class).putExtra("opened", true).putExtra("additionalData", data);
        final ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, tap);
        // Start flags 0 and start id 1. The service does its work off the call and stops itself,
        // which the next line waits for.
        service.create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Runs another 100 ms of main-looper time, so activity starts posted with a delay are
        // recorded too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two starts are taken: the first is returned as the screen, and the second must be
        // MainActivity.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next());
        return screen;
    }

    private static void cheer(int id, VideoCheer.VideoCheerStatus status) throws Exception {
        // Must run inside a Realm transaction. The primary key is "c" plus the id, accept fills
        // the fields from JSON, and the status is sent as its ordinal.
        Realm.getDefaultInstance().createObject(VideoCheer.class, "c" + id).accept(new JSONObject("{id:" + id
                + ",title:'t',description:'d',status:" + status.ordinal() + ",cover:'c.jpg',organizer:1,deadline:'2030-01-01',theme:1}"));
    }

    @Test
    public void anOpenedPushOpensItsScreenOverTheMainScreen() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Stores cheer 1 in process, cheer 2 finished and invitation 5, so each push below finds
        // its record.
        realm.beginTransaction();
        cheer(1, VideoCheer.VideoCheerStatus.IN_PROCESS);
        cheer(2, VideoCheer.VideoCheerStatus.FINISHED);
        realm.createObject(CheerRequest.class, "i5").setId(5);
        realm.commitTransaction();

        // An invitation push opens AcceptInvitationActivity with the payload's invitation id.
        Intent screen = open("{\"action\":\"invitation_created\",\"video_cheer\":1,\"invitation\":5}");
        assertEquals(AcceptInvitationActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(5, screen.getIntExtra("invitationKey", 0));
        // A message push opens the cheer's screen on tab 3.
        screen = open("{\"action\":\"message_created\",\"video_cheer\":1}");
        assertEquals(MainCheerActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(1, screen.getIntExtra("cheerKey", 0));
        assertEquals(3, screen.getIntExtra("tabKey", 0));
        // A push about a finished cheer opens FinalCheerActivity for that cheer.
        screen = open("{\"action\":\"video_cheer_finished\",\"video_cheer\":2}");
        assertEquals(FinalCheerActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(2, screen.getIntExtra("cheerKey", 0));
        // A cheer that is not stored here opens the main screen only.
        screen = open("{\"action\":\"video_cheer_finished\",\"video_cheer\":9}");
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
    }
}

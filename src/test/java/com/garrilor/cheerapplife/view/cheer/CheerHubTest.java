/*
 * Robolectric tests of the cheer hub, MainCheerActivity, plus the static helpers the other screen
 * tests import. sync starts a sync with a recording callback and waits for onFinished; cheer
 * creates a cheer on the backend and syncs it down; hub launches the hub on a cheer and a starting
 * tab through intent extras. The navigation helpers stand in for the system: click drains the main
 * looper after the click, open builds the next started activity after checking its class, and back
 * delivers a finished activity's result to its opener. They have to be called in the order the app
 * starts its screens.
 */
package com.garrilor.cheerapplife.view.cheer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.sync.SyncController;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.notifications.NotificationHandler;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cheer hub (MainCheerActivity): its tabs, their badges, and a cheer without a theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheerHubTest {
    /**
     * Each test gets a new backend, so no cheers or users carry over from one test to the next.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** A full sync, as MainActivity runs it: themes, songs, cheers, invitations, messages. */
    static void sync() throws InterruptedException {
        // syncAll is the starter, so this runs the same full sync as the app's main screen.
        sync(SyncManager.getInstance()::syncAll);
    }

    /** Starts a sync, or joins the one running, and waits for its end. */
    static void sync(Consumer<SyncController.SyncCallback> start) throws InterruptedException {
        // The callback comes from Calls, and the calls made on it are read back in order with
        // next.
        Calls sync = new Calls();
        SyncController.SyncCallback callback = sync.of(SyncController.SyncCallback.class);
        start.accept(callback);
        // Callbacks before onFinished are skipped; the wait ends at the first onFinished.
        while (!sync.next().equals("onFinished")) { }
        // The callback is removed so that later syncs in the same test do not report to it.
        SyncManager.getInstance().removeListener(callback);
    }

    /** A cheer created at the backend by the signed-in user, then synced to the phone. */
    static VideoCheer cheer(TestBackend backend) throws InterruptedException {
        // The POST reply is the created cheer as a map; its id finds the local copy once the sync
        // has run.
        Map<String, Object> c = backend.call(backend.token, "POST", "/api/video_cheers/", "{\"title\":\"Fiesta\",\"deadline\":\"2030-06-15\"}");
        sync();
        return VideoCheer.findById(((Number) c.get("id")).intValue());
    }

    static ActivityController<MainCheerActivity> hub(VideoCheer cheer, int tab) {
        // cheerKey and tabKey are the extras the hub reads; tab is the ViewPager index to start
        // on, as checked later through getCurrentItem.
        Intent intent = new Intent().putExtra("cheerKey", cheer.getCheerId()).putExtra("tabKey", tab);
        // setup drives create, start and resume, so the returned hub is already on screen.
        return Robolectric.buildActivity(MainCheerActivity.class, intent).setup();
    }

    static void click(View view) {
        view.performClick();
        // performClick runs the listeners at once; idling the main looper then runs anything they
        // posted, so the screen is settled before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Starts the screen that this one last asked to open, after checking that it is of this class. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // peek leaves the intent queued, so back can later take it with getNextStartedActivity and
        // match the result to its request.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Fails fast when the app opened a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of a screen that has finished back to the one that opened it. */
    static void back(Activity from, Activity to) {
        // from is the opener and to is the finished screen; the opener's queued intent tells
        // receiveResult which request the result answers.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** For each tab, the text of its view with this id (label or badge), or "" when it is hidden. */
    static List<String> tabs(Activity hub, int id) {
        // Each child of the tab container is one tab, so the list lines up with the tabs by index,
        // as in ["", "1", "", "2"] for badges.
        ViewGroup container = hub.findViewById(R.id.lay_view_tab_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i).findViewById(id);
            texts.add(view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "");
        }
        return texts;
    }

    private void push(VideoCheer cheer, String action) throws Exception {
        // Builds a push that carries only additionalData (action and cheer id) and gives it
        // straight to the app's handler; the idle then runs the UI updates it posted.
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject().put("action", action).put("video_cheer", cheer.getCheerId());
        new NotificationHandler().notificationReceived(notification);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void organizerSeesFourTabsAndAGuestNoTheme() throws Exception {
        // The creator of a cheer is its organizer and sees the theme tab and the edit button.
        Activity hub = hub(cheer(backend), 0).get();
        assertEquals(Arrays.asList("Vídeos", "Invitados", "Tema", "Chat"), tabs(hub, R.id.txt_view_tab_item));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.main_cheer_edit_btn).getVisibility());

        // A second registered user creates a cheer and invites the test user, so after the sync
        // the test user sees it as a guest.
        Map<String, Object> bea = backend.register("bea");
        String beaToken = (String) bea.get("token");
        Map<String, Object> c = backend.call(beaToken, "POST", "/api/video_cheers/", "{\"title\":\"Boda\",\"deadline\":\"2030-01-01\"}");
        backend.call(beaToken, "POST", "/api/invitations/", "{\"video_cheer\":" + c.get("id") + ",\"user\":" + backend.userId + "}");
        sync();
        Activity guest = hub(VideoCheer.findById(((Number) c.get("id")).intValue()), 3).get();
        // A guest gets no theme tab and no edit button.
        assertEquals(Arrays.asList("Vídeos", "Invitados", "Chat"), tabs(guest, R.id.txt_view_tab_item));
        assertEquals(View.GONE, guest.findViewById(R.id.main_cheer_edit_btn).getVisibility());
        assertEquals(3, ((ViewPager) guest.findViewById(R.id.main_cheer_viewPager)).getCurrentItem());
    }

    @Test
    public void badgesCountPushesAndClearWhenTheTabOpens() throws Exception {
        VideoCheer cheer = cheer(backend);
        Activity hub = hub(cheer, 0).get();
        // Two message pushes and one invitation push give one badge per tab: 1 on the invitations
        // tab (index 1) and 2 on the chat (index 3).
        push(cheer, "message_created");
        push(cheer, "message_created");
        push(cheer, "invitation_accepted");
        assertEquals(Arrays.asList("", "1", "", "2"), tabs(hub, R.id.txv_item_tab_notification_count));

        // Tapping the chat tab selects page 3 and clears only its badge and its stored
        // message_created count; the invitations badge keeps its 1.
        click(((ViewGroup) hub.findViewById(R.id.lay_view_tab_container)).getChildAt(3));
        assertEquals(3, ((ViewPager) hub.findViewById(R.id.main_cheer_viewPager)).getCurrentItem());
        assertEquals(Arrays.asList("", "1", "", ""), tabs(hub, R.id.txv_item_tab_notification_count));
        assertEquals(0, CheerNotification.totalCount(cheer, Collections.singletonList("message_created")));
    }

    @Test
    public void aCheerWithoutThemeWarnsAndCloses() throws Exception {
        VideoCheer cheer = cheer(backend);
        // The theme is cleared inside a Realm transaction, because writes to managed objects
        // require one.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        cheer.setTheme(null);
        realm.commitTransaction();
        Activity hub = hub(cheer, 0).get();
        // With no theme, the hub shows an alert with the missing-theme message, and its positive
        // button closes the hub.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.video_cheers_theme_missing_error), shadowOf(alert).getMessage().toString());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(hub.isFinishing());
    }
}

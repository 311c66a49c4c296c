/*
 * Robolectric tests for ConfigurationUserActivity and the screens it starts, each opened by hand
 * from the intent the settings screen recorded. A fresh settings activity is set up before each
 * test. tap() reads what a tap started, and confirm() also opens the splash it leads to and
 * presses its confirm button. The log-out and delete-account flows must end on the login screen as
 * a new task. The list screens are checked for their rows and for what a tap on a row stores,
 * locally and on the TestBackend.
 */
package com.garrilor.cheerapplife.view.profile;

import static backend.TestBackend.await;
import static com.garrilor.cheerapplife.view.main.MainScreenTest.cheer;
import static com.garrilor.cheerapplife.view.main.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.AppNotification;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.login.LoginSelectorActivity;
import com.garrilor.cheerapplife.view.splash.DeleteAccountSplash;
import com.garrilor.cheerapplife.view.splash.LogOutSplash;

import io.realm.Realm;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen and the screens it opens: log out, delete account, notifications, blocked users, FAQ, links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private ConfigurationUserActivity settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(ConfigurationUserActivity.class).setup().get();
    }

    /** Taps the view with this id on the settings screen and gives the screen it started. */
    private Intent tap(int id) {
        // getNextStartedActivity takes the intent off Robolectric's record, or gives null when the
        // tap started nothing.
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Opens the splash screen started by this tap and confirms it. */
    private <T extends Activity> T confirm(int id, Class<T> type, int splashType) {
        Intent intent = tap(id);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The splash type travels as an extra; getIntExtra falls back to 0, so a missing key fails
        // against 1 or 2.
        assertEquals(splashType, intent.getIntExtra("TYPE_SPLASH_ACTIVITY_KEY", 0));
        T splash = Robolectric.buildActivity(type, intent).setup().get();
        splash.findViewById(R.id.splash_confirm_btn).performClick();
        return splash;
    }

    private static void assertLoginAsNewTask(Intent intent) {
        assertEquals(LoginSelectorActivity.class.getName(), intent.getComponent().getClassName());
        // Flags are compared exactly, so any flag beyond NEW_TASK and CLEAR_TASK fails; together
        // these two clear the back stack under the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void logOutResetsTheProfileAndOpensTheLoginAsANewTask() {
        // Log out uses splash type 2 and delete account type 1.
        LogOutSplash splash = confirm(R.id.configuration_go_out_btn, LogOutSplash.class, 2);
        assertFalse(UserProfile.getCurrent().isSetupComplete());
        assertLoginAsNewTask(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deleteAccountDeletesAtTheBackendThenOpensTheLoginOrShowsTheError() throws Exception {
        // The delete request authenticates with the value kept in the profile's first-name field;
        // with a wrong one the backend refuses, an alert shows and no screen is started.
        Realm.getDefaultInstance().beginTransaction();
        UserProfile.getCurrent().setFirstName("wrong");
        Realm.getDefaultInstance().commitTransaction();
        DeleteAccountSplash splash = confirm(R.id.configuration_delete_btn, DeleteAccountSplash.class, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        Realm.getDefaultInstance().beginTransaction();
        // With the real token in that field, the same splash confirmed again gets through.
        UserProfile.getCurrent().setFirstName(backend.token);
        Realm.getDefaultInstance().commitTransaction();
        splash.findViewById(R.id.splash_confirm_btn).performClick();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertLoginAsNewTask(shadowOf(splash).getNextStartedActivity());
        assertFalse(UserProfile.getCurrent().isSetupComplete());
        // Backend clears a deleted user's token, so the old token now gets 401.
        assertEquals(401, backend.server.call("GET", "/api/user/" + backend.userId + "/", backend.token, null).status);
    }

    @Test
    public void aNotificationSwitchStoresItsSetting() {
        settings.findViewById(R.id.configuration_notification_linear_layout).performClick();
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.notifications_recycler_view);
        // Idling lets the RecyclerView lay out its rows; without it the view holder lookup gives
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        // Six notification types, the first row being NEW_INVITATION, which starts switched on.
        assertEquals(6, list.getAdapter().getItemCount());
        Switch first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_notification_switch);
        assertTrue(first.isChecked());
        // Each click flips the switch and is stored at once in the local AppNotification.
        first.performClick();
        assertFalse(first.isChecked());
        assertFalse(AppNotification.findByType(AppNotification.NotificationType.NEW_INVITATION).isNotified());
        first.performClick();
        assertTrue(AppNotification.findByType(AppNotification.NotificationType.NEW_INVITATION).isNotified());
    }

    @Test
    public void aBlockedUserIsUnblockedFromTheList() throws Exception {
        Map<String, Object> user = backend.register("bea");
        int bea = (Integer) user.get("id");
        int invited = cheer(backend, (String) user.get("token"), "Invitación");
        // The invitation makes the two users share a cheer, so the blocked user syncs into the
        // local database; the block itself is made on the backend with a GET as this user.
        backend.call((String) user.get("token"), "POST", "/api/invitations/", "{\"video_cheer\":" + invited + ",\"user\":" + backend.userId + "}");
        backend.call(backend.token, "GET", "/api/block_user/" + bea + "/", null);
        settle();
        settings.findViewById(R.id.blocked_notification_linear_layout).performClick();
        BloquedActivity screen = Robolectric.buildActivity(BloquedActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.blocked_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // A tap on the row unblocks without a confirmation; the row leaves the list once the local
        // user is unblocked.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> !User.findById(bea).isBlocked());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(false, ProfileScreensTest.blockedAtBackend(backend, "bea"));
    }

    @Test
    public void faqAnswersOpenAndClose() {
        settings.findViewById(R.id.configuration_faq_linear_layout).performClick();
        FaqProfileActivity faq = Robolectric.buildActivity(FaqProfileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = faq.findViewById(R.id.faq_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Twelve questions; a tap on one inserts its answer as the row right after it, making 13,
        // and a second tap takes it out again.
        assertEquals(12, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idle so the inserted answer row is laid out before its view holder is read; the second
        // tap is followed only by a count check, which needs no layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(faq.getString(R.string.faqs_text1),
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_faq_content)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void privacyPageAndInstagramLinkOpen() {
        Intent privacy = tap(R.id.configuration_privacy_linear_layout);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Only the scheme of the page address is checked.
        assertTrue(privacy.getStringExtra("urlKey").startsWith("https://"));
        Intent instagram = tap(R.id.configuration_instagram_button);
        // The link leaves the app as an ACTION_VIEW intent with the address as data, not as a
        // screen of its own.
        assertEquals(Intent.ACTION_VIEW, instagram.getAction());
        assertEquals("https://www.instagram.com/example.app/", instagram.getDataString());
    }
}

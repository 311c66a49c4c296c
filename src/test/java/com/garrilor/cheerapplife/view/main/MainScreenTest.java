/*
 * Robolectric tests that drive MainActivity against the TestBackend rule. Data goes onto the
 * backend by plain API calls, the activity's resume starts a sync, and settle() blocks until that
 * sync reports onFinished and DownloadQueue has nothing pending. Screens the activity opens are
 * not launched; the tests check the intent Robolectric recorded for each tap. cheer() and settle()
 * are public static because the other screen tests call them too.
 */
package com.garrilor.cheerapplife.view.main;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.sync.DownloadQueue;
import app.sync.SyncController;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.view.cheer.EditOrCreateCheerActivity;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.SplashCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.FinalCheerActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationActivity;
import com.garrilor.cheerapplife.view.event.EventsListActivity;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The cheer list: the sync on resume, the tabs, the empty state, taps on rows and the header buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** Creates a cheer at the backend as the user with this token; returns its id. */
    public static int cheer(TestBackend backend, String token, String title) {
        // The cast expects the id in the reply to arrive as an Integer; any other numeric type
        // throws ClassCastException.
        return (Integer) backend.call(token, "POST", "/api/video_cheers/",
                "{\"title\":\"" + title + "\",\"deadline\":\"2030-01-01\"}").get("id");
    }

    /** Joins the running sync (or runs one) until it ends, then waits for the media it queued. */
    @SuppressWarnings("unchecked")
    public static void settle() throws Exception {
        Calls sync = new Calls();
        SyncController.SyncCallback callback = sync.of(SyncController.SyncCallback.class);
        SyncManager.getInstance().syncAll(callback);
        // Each value next() gives is compared with onFinished and dropped otherwise, so the loop
        // ends only once the sync reports its end, and keeps spinning for as long as it does not.
        while (!sync.next().equals("onFinished")) { }
        // Removing the callback keeps later syncs in the same test, such as the one after pause
        // and resume, from reporting to this spent recorder.
        SyncManager.getInstance().removeListener(callback);
        // pending is private and reached by reflection; if it is renamed, getDeclaredField throws
        // NoSuchFieldException in every test that settles.
        Field pending = DownloadQueue.class.getDeclaredField("pending");
        pending.setAccessible(true);
        await(() -> {
            try {
                return ((List<String>) pending.get(DownloadQueue.getInstance())).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static Intent tapRow(MainActivity main, RecyclerView list, int position) {
        // Idling the main looper runs pending layout so the row has a view holder; for a row not
        // laid out the lookup gives null and the click throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Taking the intent removes it from Robolectric's record, so each tap is read once; it is
        // null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void syncedCheersShowUnderTheirTabsAndOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_main_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lay_main_videocheers).getVisibility());

        int mine = cheer(backend, backend.token, "Mía");
        int done = cheer(backend, backend.token, "Hecha");
        // On Backend this call sets the cheer's status to 1; with no clips the extra time needed
        // is max(0, ceil(0) - 180) = 0 seconds, so it succeeds for a user with none bought.
        backend.call(backend.token, "GET", "/api/video_cheers/" + done + "/final/", null);
        String bea = (String) backend.register("bea").get("token");
        int invited = cheer(backend, bea, "Invitación");
        // An invitation starts with status 0, not rejected, so the other user's cheer is visible
        // to this user and syncs as the third row.
        backend.call(bea, "POST", "/api/invitations/", "{\"video_cheer\":" + invited + ",\"user\":" + backend.userId + "}");
        controller.pause().resume();
        settle();
        RecyclerView list = main.findViewById(R.id.recycler_main_videocheers);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.lay_main_empty).getVisibility());

        // Tabs are picked by child index: 0 lists all cheers, 1 the finished one, 2 this user's
        // open one and 3 the invitation, so reordering the tab views breaks these lines.
        ViewGroup tabs = main.findViewById(R.id.lay_view_tab_container);
        tabs.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        Intent finished = tapRow(main, list, 0);
        assertEquals(FinalCheerActivity.class.getName(), finished.getComponent().getClassName());
        // getIntExtra falls back to 0, which no Backend id takes since ids start at 1, so a
        // missing cheerKey fails.
        assertEquals(done, finished.getIntExtra("cheerKey", 0));
        tabs.getChildAt(3).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        Intent accept = tapRow(main, list, 0);
        assertEquals(AcceptInvitationActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals(CheerRequest.findPendingForCurrentUser().get(0).getRequestId(), accept.getIntExtra("invitationKey", 0));
        tabs.getChildAt(2).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        Intent open = tapRow(main, list, 0);
        assertEquals(MainCheerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mine, open.getIntExtra("cheerKey", 0));
        tabs.getChildAt(0).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        controller.pause();
    }

    @Test
    public void headerButtonsOpenTheSplashOnceThenTheEditorTheCalendarAndTheProfile() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        // The same view opens the splash on the first tap and the editor on the second, so the
        // first tap must leave a record that the splash was seen.
        main.findViewById(R.id.lay_add_new_cheer).performClick();
        assertEquals(SplashCheerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lay_add_new_cheer).performClick();
        assertEquals(EditOrCreateCheerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // isShown needs this view and every ancestor visible and attached, so a button hidden by
        // its container fails here.
        assertTrue(main.findViewById(R.id.main_events_btn).isShown());
        main.findViewById(R.id.main_events_btn).performClick();
        assertEquals(EventsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_profile_layout).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(backend.userId, profile.getIntExtra("userId", 0));
        controller.pause();
    }
}

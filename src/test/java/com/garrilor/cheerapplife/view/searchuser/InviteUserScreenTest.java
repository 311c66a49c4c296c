/*
 * Robolectric test of AddSearchUserActivity in invite mode. The cheer is created through the app's
 * VideoCheerSaver, and two more users are registered on the TestBackend, one of whom blocks the
 * organizer. The test then searches, taps rows and checks the stored invitations locally and on
 * the backend.
 */
package com.garrilor.cheerapplife.view.searchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ErrorMessages;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.videocheer.VideoCheerSaver;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Invite mode of the user search: the organizer finds users and invites them to the cheer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteUserScreenTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Only children currently attached to the RecyclerView are searched, so a row scrolled out of
     * view is not found and ends in an AssertionError.
     */
    private static View row(RecyclerView users, String username) {
        for (int i = 0; i < users.getChildCount(); i++) {
            View row = users.getChildAt(i);
            if (((TextView) row.findViewById(R.id.add_app_user_cell_user_name)).getText().toString().equals(username)) return row;
        }
        throw new AssertionError("no row " + username);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void searchAndInviteUsers() throws Exception {
        Calls calls = new Calls();
        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).create("Fiesta", "", new Date(1900000000000L), null);
        // The saver's first reported call must be onSaved, and its first argument is the saved
        // cheer.
        assertEquals("onSaved", calls.next());
        VideoCheer cheer = (VideoCheer) calls.arg(0);
        Map<String, Object> carla = backend.register("carla"), cris = backend.register("cris");
        int carlaId = ((Number) carla.get("id")).intValue(), crisId = ((Number) cris.get("id")).intValue();
        // The second new user blocks the signed-in user, who organizes the cheer, so Backend
        // answers 403 to any invitation the organizer sends that user.
        backend.call((String) cris.get("token"), "GET", "/api/block_user/" + backend.userId + "/", null);
        Activity search = Robolectric.buildActivity(AddSearchUserActivity.class,
                AddSearchUserActivity.createIntent(RuntimeEnvironment.getApplication(), cheer)).setup().get();

        ((EditText) search.findViewById(R.id.add_search_user_editText)).setText("c");
        search.findViewById(R.id.add_search_user_search_btn).performClick();
        RecyclerView users = search.findViewById(R.id.add_search_user_recycler_view);
        // Both new names contain c, and the results arrive later, so the test waits for two rows.
        TestBackend.await(() -> users.getChildCount() == 2);

        row(users, "carla").performClick();
        TestBackend.await(() -> CheerRequest.findByVideoCheerGuidAndUser(carlaId, cheer.getGuid()) != null);
        List<Object> invitations = (List<Object>) backend.call((String) carla.get("token"), "GET", "/api/invitations/", null).get("results");
        assertEquals(1, invitations.size());
        // Backend's invite gives the new invitation a random guid of its own, so equal guids mean
        // the local record took its guid from the backend's reply.
        assertEquals(CheerRequest.findByVideoCheerGuidAndUser(carlaId, cheer.getGuid()).getGuid(), ((Map<String, Object>) invitations.get(0)).get("guid"));

        // A user who blocked the organizer refuses the invitation: an error shows and nothing is stored.
        row(users, "cris").performClick();
        // The dialog text must be the app's own message for code 403, not the backend's detail.
        TestBackend.await(() -> ErrorMessages.getErrorMessageForCode(403).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(CheerRequest.findByVideoCheerGuidAndUser(crisId, cheer.getGuid()));
    }
}

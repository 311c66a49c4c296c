/*
 * Drives the guest screens of MainCheerActivity and AcceptInvitationActivity against the test
 * backend rule. Each test builds its data through REST calls made by the helpers, where
 * backend.token belongs to the default user, who is shown as ana. sync() then copies that data
 * into Realm before any screen opens. Robolectric does not run screens started by a click, so the
 * test takes the started Intent, builds that activity itself and feeds results back by hand.
 * Asynchronous requests are waited for with await on Realm state, views or dialogs.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.SyncController;
import app.util.ErrorMessages;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.searchuser.AddSearchUserActivity;
import com.garrilor.cheerapplife.view.splash.AcceptInvitationSplash;
import com.garrilor.cheerapplife.view.splash.RejectInvitationSplash;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The guest list of a cheer, and an invitation accepted or rejected by the invited user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuestScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();
    /**
     * Resolved once per test; it is the expected text of the error dialog when a request about an
     * invitation deleted on the server fails.
     */
    private final String general = ErrorMessages.getErrorMessageForType(ErrorMessages.ErrorCode.GENERAL);

    private static int id(Map<String, Object> record) {
        // Cast through Number because the parsed JSON may give the id as any numeric type.
        return ((Number) record.get("id")).intValue();
    }

    private int cheer(String token, String title) {
        // The title goes into the JSON body unescaped, so it must not contain quotes or
        // backslashes.
        return id(backend.call(token, "POST", "/api/video_cheers/", "{\"title\":\"" + title + "\",\"deadline\":\"2030-01-01\"}"));
    }

    private int invite(String token, int cheer, Object user) {
        // user is written raw into the JSON, so it must be a number: either a registered record's
        // id or backend.userId.
        return id(backend.call(token, "POST", "/api/invitations/", "{\"video_cheer\":" + cheer + ",\"user\":" + user + "}"));
    }

    private void accept(String token, int invitation) {
        // Called with the invited user's own token, because the invitee answers their own
        // invitation.
        backend.call(token, "PATCH", "/api/invitations/" + invitation + "/", "{\"status\":1}");
    }

    private void sync() throws InterruptedException {
        Calls sync = new Calls();
        SyncManager.getInstance().syncAll(sync.of(SyncController.SyncCallback.class));
        // Spins on the recorded callback names until the sync reports onFinished, so Realm is
        // filled before a screen reads it.
        while (!sync.next().equals("onFinished")) { }
    }

    private static ActivityController<MainCheerActivity> guests(int cheer) {
        // setup() runs create, start and resume, so the returned controller's activity is already
        // showing the guest tab for this cheer.
        return Robolectric.buildActivity(MainCheerActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainCheerActivity.class)
                .putExtra("cheerKey", cheer).putExtra("tabKey", 1)).setup();
    }

    private static String text(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row).findViewById(id);
        // Hidden fields (invisible or gone) read as null, so a test can assert that a row hides a
        // field, such as a pending guest's clip count.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static PorterDuffColorFilter badge(int color) {
        // The expected badge tint; assertEquals relies on PorterDuffColorFilter comparing colour
        // and mode.
        return new PorterDuffColorFilter(RuntimeEnvironment.getApplication().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    /** Waits for an error dialog (not a progress dialog) and gives its message. */
    private static String error() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so while a request runs the latest alert dialog is
        // the progress one. A null dialog also passes this check, so some dialog must already be
        // showing when this is called.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm(String message) {
        // Takes the latest dialog of any kind and checks its message before pressing the positive
        // button, so a wrong dialog fails here instead of being confirmed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void organizerSeesGuestsInvitesRemindsAndDeletesThem() throws Exception {
        // dan is registered but not invited, so the search screen can find him later.
        Map<String, Object> bea = backend.register("bea"), cid = backend.register("cid");
        backend.register("dan");
        int cheer = cheer(backend.token, "Fiesta");
        accept((String) bea.get("token"), invite(backend.token, cheer, bea.get("id")));
        backend.upload((String) bea.get("token"), cheer, Backend.mp4(3000));
        // cid is invited but never accepts, so his row stays pending.
        int cidInvitation = invite(backend.token, cheer, cid.get("id"));
        sync();
        VideoCheer fiesta = VideoCheer.findById(cheer);
        ActivityController<MainCheerActivity> screen = guests(cheer);
        RecyclerView list = screen.get().findViewById(R.id.invitation_recycler_view);
        // The rows are the organizer ana, then bea (accepted) and cid (pending).
        assertEquals(3, list.getChildCount());
        assertEquals("ana", text(list, 0, R.id.contact_cell_name));
        // The organizer shows 0 clips and bea 1 from her upload; cid's count is hidden, so it
        // reads as null.
        assertEquals("0 clips", text(list, 0, R.id.contact_cell_clips_sent));
        assertEquals("1 clips", text(list, 1, R.id.contact_cell_clips_sent));
        assertEquals(null, text(list, 2, R.id.contact_cell_clips_sent));
        // An accepted guest gets a green badge and a pending one gets yellow.
        assertEquals(badge(R.color.green), ((ImageView) list.getChildAt(1).findViewById(R.id.contact_cell_status_view)).getColorFilter());
        assertEquals(badge(R.color.cheerappYellow), ((ImageView) list.getChildAt(2).findViewById(R.id.contact_cell_status_view)).getColorFilter());

        // Invite dan on the search screen; back on the guest list he shows.
        screen.get().findViewById(R.id.invitation_button).performClick();
        // Robolectric records the started Intent instead of starting it, so the search screen is
        // built from that Intent here.
        Intent search = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AddSearchUserActivity.class.getName(), search.getComponent().getClassName());
        AddSearchUserActivity searchScreen = Robolectric.buildActivity(AddSearchUserActivity.class, search).setup().get();
        ((TextView) searchScreen.findViewById(R.id.add_search_user_editText)).setText("dan");
        searchScreen.findViewById(R.id.add_search_user_search_btn).performClick();
        RecyclerView found = searchScreen.findViewById(R.id.add_search_user_recycler_view);
        // The search answer arrives asynchronously; its single row is dan.
        await(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // Tapping dan invites him; the three stored requests for the cheer are then bea's, cid's
        // and dan's, and the organizer has none.
        await(() -> CheerRequest.findByVideoCheer(fiesta).size() == 3);
        // Pausing and resuming plays the return from the search screen; idling the main looper
        // runs the work posted in that cycle before the row is read.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dan", text(list, 3, R.id.contact_cell_name));

        // Remind cid (pending): a snackbar says so; a reminder for an invitation gone on the server fails.
        list.getChildAt(2).findViewById(R.id.contact_cell_remember).performClick();
        // The snackbar is added only after the reminder request answers, so the test waits for its
        // text view.
        await(() -> screen.get().findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(screen.get().getString(R.string.invitations_remember_snak_message),
                ((TextView) screen.get().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // Index 2 of the stored requests is taken to be dan's, shown at row 3; deleting it on the
        // server makes his reminder fail.
        backend.call(backend.token, "DELETE", "/api/invitations/" + CheerRequest.findByVideoCheer(fiesta).get(2).getRequestId() + "/", null);
        list.getChildAt(3).findViewById(R.id.contact_cell_remember).performClick();
        assertEquals(general, error());

        // Delete cid after the confirmation.
        list.getChildAt(2).findViewById(R.id.contact_cell_deleteBtn).performClick();
        confirm(screen.get().getString(R.string.invitations_delete_user_message));
        // Waits for cid's local invitation to disappear; idling then lets the list rebind, which
        // moves dan up to row 2.
        await(() -> CheerRequest.findById(cidInvitation) == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dan", text(list, 2, R.id.contact_cell_name));
        // An organizer who removes a guest stays on the screen, unlike a guest who removes
        // themselves.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void guestDeletingThemselvesLeavesTheCheer() throws Exception {
        // Here bea organizes and ana, the default user, is the guest; ana accepts with her own
        // token.
        String bea = (String) backend.register("bea").get("token");
        int cheer = cheer(bea, "Boda");
        int invitation = invite(bea, cheer, backend.userId);
        accept(backend.token, invitation);
        sync();
        ActivityController<MainCheerActivity> screen = guests(cheer);
        RecyclerView list = screen.get().findViewById(R.id.invitation_recycler_view);
        // Row 0 is the organizer bea, so ana is row 1.
        assertEquals("ana", text(list, 1, R.id.contact_cell_name));
        list.getChildAt(1).findViewById(R.id.contact_cell_deleteBtn).performClick();
        // A guest deleting their own row gets a different confirmation text from the one the
        // organizer gets.
        confirm(screen.get().getString(R.string.invitations_delete_message));
        await(() -> screen.get().isFinishing());
        assertEquals(null, CheerRequest.findById(invitation));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void invitedUserAcceptsOneInvitationAndRejectsAnother() throws Exception {
        String bea = (String) backend.register("bea").get("token");
        int wedding = invite(bea, cheer(bea, "Boda"), backend.userId);
        int party = invite(bea, cheer(bea, "Fiesta"), backend.userId);
        int gone = invite(bea, cheer(bea, "Cena"), backend.userId);
        sync();
        // Deleted on the server after the sync, so the phone still holds the Cena invitation
        // locally.
        backend.call(bea, "DELETE", "/api/invitations/" + gone + "/", null);

        // Accepting an invitation gone on the server shows the error and stays.
        Activity failing = open(gone);
        failing.findViewById(R.id.accept_invitation_btn_accept).performClick();
        assertEquals(general, error());
        assertFalse(failing.isFinishing());

        Activity accepting = open(wedding);
        assertEquals("Boda", ((TextView) accepting.findViewById(R.id.accept_invitation_video_title)).getText().toString());
        accepting.findViewById(R.id.accept_invitation_btn_accept).performClick();
        // Accepting finishes the screen, stores the new status locally and starts the accept
        // splash.
        await(accepting::isFinishing);
        assertEquals(CheerRequest.RequestStatus.ACCEPTED, CheerRequest.findById(wedding).getRequestStatus());
        Intent splash = shadowOf(accepting).getNextStartedActivity();
        assertEquals(AcceptInvitationSplash.class.getName(), splash.getComponent().getClassName());
        // The splash is built from the recorded Intent; its confirm button opens the cheer.
        Activity splashScreen = Robolectric.buildActivity(AcceptInvitationSplash.class, splash).setup().get();
        splashScreen.findViewById(R.id.splash_confirm_btn).performClick();
        Intent main = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(MainCheerActivity.class.getName(), main.getComponent().getClassName());
        // getIntExtra falls back to 0 when cheerKey is missing, so the extra must be present and
        // carry the accepted cheer's id.
        assertEquals(CheerRequest.findById(wedding).getCheer().getCheerId(), main.getIntExtra("cheerKey", 0));

        Activity refusing = open(party);
        // Refusing starts the reject splash, and confirming that splash returns RESULT_OK.
        refusing.findViewById(R.id.accept_invitation_btn_refuse).performClick();
        splash = shadowOf(refusing).getNextStartedActivity();
        assertEquals(RejectInvitationSplash.class.getName(), splash.getComponent().getClassName());
        Activity rejecting = Robolectric.buildActivity(RejectInvitationSplash.class, splash).setup().get();
        rejecting.findViewById(R.id.splash_confirm_btn).performClick();
        await(rejecting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rejecting).getResultCode());
        // The backend lists the invitation it changed last.
        List<Map<String, Object>> invitations = (List<Map<String, Object>>) backend.call(bea, "GET", "/api/invitations/", null).get("results");
        assertEquals(2, ((Number) invitations.get(invitations.size() - 1).get("status")).intValue());
        // The invitation screen is checked as finishing only after the splash's RESULT_OK is fed
        // back through the Intent that started the splash.
        shadowOf(refusing).receiveResult(splash, Activity.RESULT_OK, null);
        assertTrue(refusing.isFinishing());
    }

    @Test
    public void organizerNotOnThePhoneLeavesTheAcceptedGuestsListed() throws Exception {
        Map<String, Object> bea = backend.register("bea"), cid = backend.register("cid");
        // bea organizes and invites ana (kept as invitation) and cid, who accepts.
        int cheer = cheer((String) bea.get("token"), "Boda"), invitation = invite((String) bea.get("token"), cheer, backend.userId);
        accept((String) cid.get("token"), invite((String) bea.get("token"), cheer, cid.get("id")));
        sync();
        // bea's account is gone from the phone (deleted, or not synced yet).
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User.findById(id(bea)).deleteFromRealm();
        realm.commitTransaction();
        RecyclerView people = open(invitation).findViewById(R.id.accept_invitation_recycler_view);
        // Only cid is listed: he is the accepted guest, and neither the missing organizer nor
        // ana's own pending invitation gets a row.
        assertEquals(1, people.getChildCount());
        assertEquals("cid", text(people, 0, R.id.contact_cell_accept_name));
    }

    private static Activity open(int invitation) {
        // Opens the invitation screen for an invitation id through setup(), so the screen is
        // resumed and showing.
        return Robolectric.buildActivity(AcceptInvitationActivity.class, new Intent(RuntimeEnvironment.getApplication(), AcceptInvitationActivity.class)
                .putExtra("invitationKey", invitation)).setup().get();
    }
}

/*
 * Robolectric tests for UserProfileActivity, EditUserProfileActivity, the photo picker and
 * BlockUserSplash, run against the TestBackend rule. Robolectric records the screens an activity
 * starts without opening them, so next() builds the started screen from its recorded intent, and
 * results travel back by hand through receiveResult. Backend state is checked by reading the
 * signed-in user with me(). Data shared with other users reaches the app through the cheer() and
 * settle() helpers of MainScreenTest.
 */
package com.garrilor.cheerapplife.view.profile;

import static backend.TestBackend.await;
import static com.garrilor.cheerapplife.view.main.MainScreenTest.cheer;
import static com.garrilor.cheerapplife.view.main.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.view.splash.BlockUserSplash;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.alhazmy13.mediapicker.PickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The own profile with its edit screen, and another user's profile with block and unblock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private UserProfileActivity profile(int userId) {
        return Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("userId", userId)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen that this one started, with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the intent on the record, so a later getNextStartedActivity in the test
        // still returns it to hand to receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private Map<String, Object> me() {
        // On Backend this endpoint answers 403 for any id but the caller's own, so it only reads
        // the signed-in user.
        return backend.call(backend.token, "GET", "/api/user/" + backend.userId + "/", null);
    }

    @Test
    public void ownProfileShowsTheUserAndItsEditIsSavedAtTheBackend() throws Exception {
        int done = cheer(backend, backend.token, "Hecha");
        // One 2000 ms clip: the final call then needs max(0, ceil(2000 / 1000.0) - 180) = 0 extra
        // seconds, so the cheer is finished without bought time.
        backend.upload(backend.token, done, Backend.mp4(2000));
        backend.call(backend.token, "GET", "/api/video_cheers/" + done + "/final/", null);
        // A second cheer stays open; the profile below counts and lists only one of the two.
        cheer(backend, backend.token, "En marcha");
        settle();
        Realm.getDefaultInstance().beginTransaction();
        UserProfile.getCurrent().setLocale("Hola");
        // 125 seconds are 2 minutes and 5 seconds, shown below as 02:05.
        UserProfile.getCurrent().setTimestamp(125);
        Realm.getDefaultInstance().commitTransaction();

        UserProfileActivity profile = profile(backend.userId);
        assertEquals("ana", text(profile, R.id.activity_user_profile_username_txv));
        assertEquals("Hola", text(profile, R.id.activity_user_profile_info_txv));
        assertEquals("1", text(profile, R.id.activity_user_profile_videocheers));
        assertEquals("02:05", text(profile, R.id.activity_user_profile_minutes));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.activity_user_profile_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_user_profile_block_button).getVisibility());

        profile.findViewById(R.id.activity_user_profile_edit_button).performClick();
        EditUserProfileActivity edit = next(profile, EditUserProfileActivity.class);
        TextView username = edit.findViewById(R.id.profile_username_editText);
        assertEquals("ana", username.getText().toString());
        // An empty username must be stopped on the screen: an error appears on its layout and the
        // backend keeps the old name.
        username.setText("");
        edit.findViewById(R.id.profile_save_btn).performClick();
        assertNotNull(((TextInputLayout) edit.findViewById(R.id.profile_username_layout)).getError());
        assertEquals("ana", me().get("username"));

        username.setText("ana2");
        ((TextView) edit.findViewById(R.id.profile_bio_editText)).setText("Nueva");
        edit.findViewById(R.id.profile_birth_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the backend receives 1990-05-04.
        picker.updateDate(1990, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.profile_save_btn).performClick();
        // The save does not complete at once, so the test waits until the edit screen finishes.
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(Arrays.asList("ana2", "1990-05-04"), Arrays.asList(me().get("username"), me().get("birth_date")));
        // Robolectric does not return results by itself; the profile gets RESULT_OK for the edit
        // intent it started and then shows the new values.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("ana2", text(profile, R.id.activity_user_profile_username_txv));
        assertEquals("Nueva", text(profile, R.id.activity_user_profile_info_txv));
        assertTrue(profile.findViewById(R.id.activity_user_profile_date).isShown());
        // The month name depends on the locale, so any single word stands for it.
        assertTrue(text(profile, R.id.activity_user_profile_date).matches("4 de \\S+ 1990"));
    }

    @Test
    public void thePhotoPickedIsSentWithTheProfile() throws Exception {
        Object avatar = me().get("image");
        // A real 16x16 JPEG: Backend keeps an image only when ImageIO can decode it and answers
        // 400 otherwise.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granted up front so that no permission request stands between the tap and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        edit.findViewById(R.id.profile_image).performClick();
        PickerActivity picker = next(edit, PickerActivity.class);
        // Two hops: the screen the picker started is answered with the photo's file URI, then the
        // picker's result code and intent are passed on to the edit screen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());

        edit.findViewById(R.id.profile_save_btn).performClick();
        await(edit::isFinishing);
        // Backend stores every new avatar under a fresh random name, so the URL changes.
        assertNotEquals(avatar, me().get("image"));
        // The local profile keeps the avatar URL in the value its getToken gives.
        assertEquals(me().get("image"), UserProfile.getCurrent().getToken());
    }

    @Test
    public void anotherUserIsBlockedAfterTheSplashAndUnblocked() throws Exception {
        // A cheer of the second user with an invitation to this one makes them share a cheer, so
        // the second user becomes visible to this one and reaches the local database on settle().
        Map<String, Object> bea = backend.register("bea");
        int beaId = (Integer) bea.get("id");
        int invited = cheer(backend, (String) bea.get("token"), "Invitación");
        backend.call((String) bea.get("token"), "POST", "/api/invitations/", "{\"video_cheer\":" + invited + ",\"user\":" + backend.userId + "}");
        settle();

        UserProfileActivity profile = profile(beaId);
        assertEquals("bea", text(profile, R.id.activity_user_profile_username_txv));
        assertEquals(View.GONE, profile.findViewById(R.id.activity_user_profile_edit_button).getVisibility());
        profile.findViewById(R.id.activity_user_profile_block_button).performClick();
        BlockUserSplash splash = next(profile, BlockUserSplash.class);
        splash.findViewById(R.id.splash_confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // The block only happens once the profile receives the splash's RESULT_OK, which the test
        // hands over.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        await(() -> User.findById(beaId).isBlocked());
        assertEquals(true, blockedAtBackend(backend, "bea"));

        // Unblocking is a single tap, with no splash in between.
        profile.findViewById(R.id.activity_user_profile_block_button).performClick();
        await(() -> !User.findById(beaId).isBlocked());
        assertEquals(false, blockedAtBackend(backend, "bea"));
    }

    /** Whether the signed-in user has blocked this user, as the backend tells. */
    @SuppressWarnings("unchecked")
    static Object blockedAtBackend(TestBackend backend, String username) {
        // is_public=true makes Backend search every user rather than only those sharing a cheer;
        // names match by substring, so get(0) is simply the first match.
        List<Map<String, Object>> found = (List<Map<String, Object>>) backend.call(backend.token, "GET",
                "/api/search_user/?username=" + username + "&is_public=true", null).get("results");
        return found.get(0).get("is_blocked");
    }
}

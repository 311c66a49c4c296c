/*
 * Runs the profile, search, block and delete jobs as the signed-in user "ana" against the local
 * backend. Each job reports through a listener proxy from Calls, and calls.next waits on the main
 * looper for each callback in turn. The tests check both the callback and the Realm state the job
 * leaves behind.
 */
package com.garrilor.cheerapplife.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.DateFormatter;
import app.util.ErrorMessages;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs of a signed-in user against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Before each test, resets the app, starts the backend and stores ana's signed-in profile.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Calls calls = new Calls();

    /**
     * Stores a server user record in Realm under its guid, the way jobs expect to find it.
     */
    private User storedUser(Map<String, Object> json) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // createObject and accept both need an open transaction.
        realm.beginTransaction();
        User user = realm.createObject(User.class, json.get("guid"));
        user.accept(new JSONObject(json));
        realm.commitTransaction();
        return user;
    }

    @Test
    public void profileIsUpdatedAndRefreshed() throws Exception {
        ProfileRepository repository = new ProfileRepository(calls.of(ProfileRepository.Listener.class));
        // The arguments are username, description and birth date. The stored profile keeps them in
        // its last name, locale and created-at fields, which the next lines read back.
        repository.updateProfile("ana.g", "Hola", "1990-05-04", null);
        assertEquals("onSuccess", calls.next());
        UserProfile profile = UserProfile.getCurrent();
        assertEquals("ana.g", profile.getLastName());
        assertEquals("Hola", profile.getLocale());
        assertEquals(DateFormatter.parseDate("1990-05-04"), profile.getCreatedAt());

        // The description is changed on the server behind the app's back, so only refreshProfile
        // can bring it in.
        backend.call(backend.token, "PUT", "/api/user/" + backend.userId + "/", "{\"description\":\"Adiós\"}");
        repository.refreshProfile();
        assertEquals("onSuccess", calls.next());
        // The profile read before the refresh already shows the new value, because it is a managed
        // Realm object.
        assertEquals("Adiós", profile.getLocale());

        backend.register("bea");
        // "bea" is now taken, so the server rejects the field and the stored username stays
        // "ana.g".
        repository.updateProfile("bea", "Hola", "1990-05-04", null);
        assertEquals("onFieldError", calls.next());
        assertEquals("username", calls.arg(0));
        assertEquals("ana.g", profile.getLastName());
    }

    @Test
    public void userIsSearchedBlockedAndUnblocked() throws Exception {
        Map<String, Object> bea = backend.register("bea");
        // Only bea matches "be", so ana, the searching user, is not among the results.
        new UserSearch(calls.of(UserSearch.Listener.class)).search("be", true);
        assertEquals("onResults", calls.next());
        List<UserSearch.SearchResult> results = (List<UserSearch.SearchResult>) calls.arg(0);
        assertEquals(1, results.size());
        assertEquals(bea.get("guid"), results.get(0).getGuid());
        assertEquals("bea", results.get(0).getUsername());

        User user = storedUser(bea);
        UserBlocker blocker = new UserBlocker(calls.of(UserBlocker.Listener.class));
        // Each call goes to the server and then updates the flag on the stored user.
        blocker.block(user);
        assertEquals("onSuccess", calls.next());
        assertTrue(user.isBlocked());
        blocker.unblock(user);
        assertEquals("onSuccess", calls.next());
        assertFalse(user.isBlocked());
    }

    @Test
    public void accountIsDeletedAndItsTokenRefused() throws Exception {
        User bea = storedUser(backend.register("bea"));
        // Deleting the account clears the setup mark on the stored profile.
        new UserDeleter(calls.of(UserDeleter.Listener.class)).delete(UserProfile.getCurrent());
        assertEquals("onDeleted", calls.next());
        assertFalse(UserProfile.getCurrent().isSetupComplete());

        // After the deletion the stored token is refused, so each of the three jobs ends in
        // onError with the 401 text and the block never reaches the user.
        String unauthorized = ErrorMessages.getErrorMessageForCode(401);
        new UserDeleter(calls.of(UserDeleter.Listener.class)).delete(UserProfile.getCurrent());
        new UserSearch(calls.of(UserSearch.Listener.class)).search("bea", true);
        new UserBlocker(calls.of(UserBlocker.Listener.class)).block(bea);
        for (int i = 0; i < 3; i++) {
            assertEquals("onError", calls.next());
            assertEquals(unauthorized, calls.arg(0));
        }
        assertFalse(bea.isBlocked());
    }
}

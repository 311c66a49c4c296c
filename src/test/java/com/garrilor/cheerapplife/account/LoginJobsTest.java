/*
 * Exercises registration and the email, phone and Facebook logins against the local backend. Each
 * login ends by storing a new profile, and signedIn proves that profile works by refreshing it
 * with its own token. ForwardingListener runs the three logins as runFirst (email and password),
 * runSecond (phone and code) and runThird (Facebook id and token). Its callback reports onMessage
 * on failure and onFlagChanged on success.
 */
package com.garrilor.cheerapplife.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.core.ForwardingListener;
import com.garrilor.cheerapplife.model.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration and the three logins against the backend stand-in (which starts with "ana" signed in). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private final Calls calls = new Calls();
    /**
     * One forwarding listener serves all three logins, and its callbacks go into the same Calls
     * record.
     */
    private final ForwardingListener login = new ForwardingListener(calls.of(ForwardingListener.ForwardingCallback.class));

    /** The stored profile is complete and its token header opens the user's own profile. */
    private UserProfile signedIn() throws InterruptedException {
        UserProfile profile = UserProfile.getCurrent();
        assertTrue(profile.isSetupComplete());
        // Succeeds only if the server accepts the newly stored token, so it proves the login took
        // hold.
        new ProfileRepository(calls.of(ProfileRepository.Listener.class)).refreshProfile();
        assertEquals("onSuccess", calls.next());
        return profile;
    }

    @Test
    public void emailRegistrationSignsInUnlessTheEmailIsTaken() throws Exception {
        EmailRegistration registration = new EmailRegistration(calls.of(AuthHandler.Listener.class));
        registration.register("carla", "carla@example.com", "secreto");
        assertEquals("onSuccess", calls.next());
        // The flag is true for a new account.
        assertEquals(true, calls.arg(0));
        assertEquals("carla", signedIn().getLastName());

        // The email is already used by carla, so the server's error names the "email" field.
        registration.register("carla2", "carla@example.com", "secreto");
        assertEquals("onFieldError", calls.next());
        assertEquals("email", calls.arg(0));
    }

    @Test
    public void emailLoginSignsInUnlessThePasswordIsWrong() throws Exception {
        backend.register("bea");
        // With the wrong password the server's text is handed on unchanged, and ana's profile
        // stays in place.
        login.runFirst("bea@example.com", "otra");
        assertEquals("onMessage", calls.next());
        assertEquals("Correo o contraseña incorrectos.", calls.arg(0));
        assertEquals("ana", UserProfile.getCurrent().getLastName());

        login.runFirst("bea@example.com", "secreto");
        assertEquals("onFlagChanged", calls.next());
        // The flag is false here because bea already existed. A new Facebook or phone user gets
        // true.
        assertEquals(false, calls.arg(0));
        assertEquals("bea", signedIn().getLastName());
    }

    @Test
    public void facebookLoginSignsInANewUser() throws Exception {
        login.runThird("fb-100", "fb-token");
        assertEquals("onFlagChanged", calls.next());
        assertEquals(true, calls.arg(0));
        UserProfile profile = signedIn();
        // A new user made from a Facebook id is given the username "usuario" followed by the new
        // user id.
        assertEquals("usuario" + profile.getUserId(), profile.getLastName());
    }

    @Test
    public void phoneLoginSignsInWithTheSentCodeOnly() throws Exception {
        PhoneLogin phoneLogin = new PhoneLogin(calls.of(PhoneLogin.Listener.class));
        // A two-digit number is rejected as a phone field error. A full number leads to
        // onSuccess(true), meaning a code was sent.
        phoneLogin.loginWithPhone("12");
        assertEquals("onFieldError", calls.next());
        assertEquals("phone", calls.arg(0));
        phoneLogin.loginWithPhone("+34600111222");
        assertEquals("onSuccess", calls.next());
        assertEquals(true, calls.arg(0));

        // A wrong code ("x") gives onMessage. The code the server recorded for the number
        // completes the login.
        login.runSecond("+34600111222", "x");
        assertEquals("onMessage", calls.next());
        login.runSecond("+34600111222", backend.server.codeFor("+34600111222"));
        assertEquals("onFlagChanged", calls.next());
        UserProfile profile = signedIn();
        assertEquals("usuario" + profile.getUserId(), profile.getLastName());
    }
}

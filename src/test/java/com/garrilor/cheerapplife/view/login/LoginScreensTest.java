/*
 * Robolectric tests walk the app's entry screens as a user would: launcher selector, tutorial
 * pages, email and phone registration, email login, the terms screen and the legal web pages,
 * against the TestBackend rule. Small helpers wrap each step: click idles the main looper after
 * performClick so posted work runs, next waits for and checks the next started activity, error
 * reads a TextInputLayout's error, and errorDialog waits for an alert that is not the progress
 * dialog. Results are read from started intents and their flags, field errors, dialogs, and
 * UserProfile.getCurrent(), which the screens update after a successful sign-in. Tests needing an
 * existing account create it first with backend.register or direct backend.call requests.
 */
package com.garrilor.cheerapplife.view.login;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.utils.FragmentListAdapter;
import com.garrilor.cheerapplife.view.WebViewActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.profile.EditUserProfileActivity;
import com.garrilor.cheerapplife.view.tutorial.TutorialActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The tutorial and the login screens, driven as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the full create, start and resume lifecycle, so views are laid out and
        // clickable on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(View view) {
        // Idling afterwards runs anything the click posted, such as opening a dialog or switching
        // a page.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int layout) {
        CharSequence error = ((TextInputLayout) a.findViewById(layout)).getError();
        // Gives null when the field shows no error, so tests can check both the presence and the
        // absence of an error.
        return error == null ? null : error.toString();
    }

    /** Waits for the screen the activity opens next and checks its class. */
    private static Intent next(Activity a, Class<?> screen) throws InterruptedException {
        // Backend replies arrive asynchronously, so this polls until something is started;
        // getNextStartedActivity then consumes it, leaving the following launch for the next call.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertMainAsNewTask(Activity a) throws InterruptedException {
        // Both flags together mean the main screen replaces the whole back stack instead of
        // sitting on top of the login screens.
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, next(a, MainActivity.class).getFlags());
    }

    /** Waits for the error dialog (not the progress dialog) and gives its message. */
    private static String errorDialog() throws InterruptedException {
        // ProgressDialog is an AlertDialog subclass and is shown while a request runs, so it is
        // excluded to catch only the error dialog that follows.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** A button of the login selector, found by its label. */
    private static View button(Activity a, String label) {
        // The selector's buttons are direct children of the content view's first child; a label
        // with no matching button fails the test.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button && ((Button) root.getChildAt(i)).getText().toString().equals(label)) return root.getChildAt(i);
        }
        throw new AssertionError(label);
    }

    private static void pressPageButton(ViewPager pager) {
        // The current page's fragment comes from the adapter, and its own view holds the page
        // button.
        click(((FragmentListAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.tutorial_page_button));
    }

    private static String pageText(ViewPager pager) {
        return ((TextView) ((FragmentListAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.tutorial_page_text)).getText().toString();
    }

    @Test
    public void theLauncherShowsTheTutorialOnFirstRunAndRoutesToEachLogin() throws Exception {
        // Resetting the current profile makes the launch look like a first run; the first selector
        // opens the tutorial, the second one opens nothing.
        UserProfile.getCurrent().reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginSelectorActivity.class.getName(), launch.getComponent().getClassName());
        next(open(LoginSelectorActivity.class, launch), TutorialActivity.class);

        LoginSelectorActivity selector = open(LoginSelectorActivity.class, launch);
        assertNull(shadowOf(selector).getNextStartedActivity());
        String[] labels = {"Registrarse con email", "Registrarse con teléfono", "Continuar con Facebook", "Iniciar sesión con email"};
        Class<?>[] screens = {RegisterEmailActivity.class, RegisterPhoneActivity.class, AcceptTermsActivity.class, LoginEmailActivity.class};
        // Labels and screens are paired by index: each selector button must open its matching
        // screen.
        for (int i = 0; i < labels.length; i++) {
            click(button(selector, labels[i]));
            next(selector, screens[i]);
        }
    }

    @Test
    public void theTutorialPagesAskForCameraAndMicrophoneAndOmitCloses() {
        TutorialActivity tutorial = open(TutorialActivity.class, null);
        ViewPager pager = tutorial.findViewById(R.id.tutoral_page_container);
        // The first page's button just moves to page 1.
        pressPageButton(pager);
        assertEquals(1, pager.getCurrentItem());
        pressPageButton(pager);
        // On page 1 the button asks for the camera and stays on the page until the answer arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(tutorial).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals(1, pager.getCurrentItem());
        // Even a denied permission moves the pager on to page 2, the words page.
        tutorial.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_words_text), pageText(pager));

        // With the microphone already granted, the page button advances straight to the last page,
        // whose button finishes the tutorial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        pressPageButton(pager);
        assertEquals(3, pager.getCurrentItem());
        pressPageButton(pager);
        assertTrue(tutorial.isFinishing());

        TutorialActivity omitted = open(TutorialActivity.class, null);
        // The omit button finishes the tutorial from its first page.
        click(omitted, R.id.tutorial_btn_omit);
        assertTrue(omitted.isFinishing());
    }

    /**
     * Fills the form with a fixed username and password, varying only the email and the
     * confirmation.
     */
    private RegisterEmailActivity emailForm(String email, String password2) {
        RegisterEmailActivity a = open(RegisterEmailActivity.class, null);
        type(a, R.id.register_email_username_editText, "carla");
        type(a, R.id.register_email_email_editText, email);
        type(a, R.id.register_mail_password_editText, "secreto");
        type(a, R.id.register_mail_password2_editText, password2);
        return a;
    }

    @Test
    public void emailRegistrationOpensTheNewUsersProfileEditor() throws Exception {
        RegisterEmailActivity a = emailForm("carla@example.com", "secreto");
        click(a, R.id.register_mail_privacidad_swich);
        click(a, R.id.register_btn);
        assertTrue(next(a, EditUserProfileActivity.class).getBooleanExtra("isNewUser", false));
        // The typed username ends up as the profile's last name.
        assertEquals("carla", UserProfile.getCurrent().getLastName());
    }

    @Test
    public void emailRegistrationShowsFormAndServerErrorsOnTheirFields() throws Exception {
        // A malformed email, a mismatched confirmation and the privacy switch left off each put an
        // error on their own field, and no dialog means no request was sent.
        RegisterEmailActivity a = emailForm("carla@example", "otro");
        click(a, R.id.register_btn);
        assertEquals(a.getString(R.string.login_email_regex_password_error), error(a, R.id.register_mail_email_layout));
        assertEquals(a.getString(R.string.register_email_error_equal_password), error(a, R.id.register_mail_password2_layout));
        assertEquals(a.getString(R.string.register_email_error_switch_privacity), error(a, R.id.register_mail_switch_privacity_Inputlayout));
        assertNull(ShadowDialog.getLatestDialog());

        RegisterEmailActivity taken = emailForm("ana@example.com", "secreto");
        click(taken, R.id.register_mail_privacidad_swich);
        click(taken, R.id.register_btn);
        // An email the server already has is rejected by the server; the message arrives later and
        // lands on the email field, and no screen opens.
        TestBackend.await(() -> "Ya existe una cuenta con este correo.".equals(error(taken, R.id.register_mail_email_layout)));
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void emailLoginOpensTheMainScreenAsANewTask() throws Exception {
        backend.register("bea");
        LoginEmailActivity a = open(LoginEmailActivity.class, null);
        type(a, R.id.txv_login_email_email, "bea@example.com");
        type(a, R.id.txv_login_email_password, "secreto");
        click(a, R.id.btn_login);
        assertMainAsNewTask(a);
        assertEquals("bea", UserProfile.getCurrent().getLastName());
    }

    @Test
    public void emailLoginShowsABadEmailOnItsFieldAndAWrongPasswordInADialog() throws Exception {
        backend.register("bea");
        LoginEmailActivity a = open(LoginEmailActivity.class, null);
        type(a, R.id.txv_login_email_email, "bea@example");
        type(a, R.id.txv_login_email_password, "otra");
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.login_email_regex_password_error), error(a, R.id.login_mail_layout));
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.txv_login_email_email, "bea@example.com");
        ((TextView) a.findViewById(R.id.txv_login_email_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Correo o contraseña incorrectos.", errorDialog());
        // A failed login leaves the previously current profile in place.
        assertEquals("ana", UserProfile.getCurrent().getLastName());
    }

    /** Sends the number from RegisterPhoneActivity and gives the opened VerifyPhoneActivity. */
    private VerifyPhoneActivity sendPhone(RegisterPhoneActivity a, String number) throws Exception {
        type(a, R.id.register_phone_num_edit_text, number);
        click(a, R.id.register_phone_switch);
        click(a, R.id.send_btn);
        // The verify screen is built from the intent the phone screen started, so it sees that
        // intent's extras.
        return open(VerifyPhoneActivity.class, next(a, VerifyPhoneActivity.class));
    }

    private static void typeCode(VerifyPhoneActivity v, String code) {
        // The five boxes each get one digit of the code before the verify button is pressed.
        int[] boxes = {R.id.verify_phone_card_code1, R.id.verify_phone_card_code2, R.id.verify_phone_card_code3, R.id.verify_phone_card_code4, R.id.verify_phone_card_code5};
        for (int i = 0; i < boxes.length; i++) type(v, boxes[i], code.substring(i, i + 1));
        click(v, R.id.verify_phone_button);
    }

    @Test
    public void phoneRegistrationWithTheSentCodeOpensTheNewUsersProfileEditor() throws Exception {
        RegisterPhoneActivity a = open(RegisterPhoneActivity.class, null);
        // Sending an empty form flags both the number and the privacy switch.
        click(a, R.id.send_btn);
        assertEquals(a.getString(R.string.register_phone_error), error(a, R.id.register_phone_num));
        assertEquals(a.getString(R.string.register_phone_switch_privacity), error(a, R.id.register_phone_switch_TextInputLayout));

        // This field opens a country list dialog; picking its first entry writes that country's
        // dial prefix into the field.
        click(a, R.id.profile_username_editText);
        RecyclerView countries = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_country_recycler_view);
        TextView first = (TextView) countries.getChildAt(0);
        assertEquals("Afghanistan", first.getText().toString());
        click(first);
        assertEquals("+93", ((TextView) a.findViewById(R.id.profile_username_editText)).getText().toString());

        VerifyPhoneActivity v = sendPhone(a, "700111222");
        // CREATED_KEY is true for a number the server did not know before.
        assertTrue(v.getIntent().getBooleanExtra(VerifyPhoneActivity.CREATED_KEY, false));
        String code = backend.server.codeFor("+93700111222");
        // codeFor gives the code the server issued for the full number; the wrong code is
        // whichever of two five-digit repeats differs from it, so the first attempt always fails.
        typeCode(v, code.equals("00000") ? "11111" : "00000");
        assertEquals("El código no es válido.", errorDialog());
        typeCode(v, code);
        assertTrue(next(v, EditUserProfileActivity.class).getBooleanExtra("isNewUser", false));
        // A new phone user gets the default name "usuario" followed by their id.
        assertEquals("usuario" + UserProfile.getCurrent().getUserId(), UserProfile.getCurrent().getLastName());
    }

    @Test
    public void aKnownPhoneUserIsVerifiedIntoTheMainScreen() throws Exception {
        String phone = "+15550001111";
        backend.call(null, "POST", "/api/login_phone/", "{\"phone\":\"" + phone + "\"}");
        // Creates a known phone account straight through the login and verify endpoints and keeps
        // its id for the final check.
        int id = ((Number) backend.call(null, "POST", "/api/verify_phone/", "{\"phone\":\"" + phone + "\",\"code\":\"" + backend.server.codeFor(phone) + "\"}").get("id")).intValue();
        RegisterPhoneActivity a = open(RegisterPhoneActivity.class, null);
        // The prefix field already holds +1 here, so only the national part is typed.
        assertEquals("+1", ((TextView) a.findViewById(R.id.profile_username_editText)).getText().toString());
        VerifyPhoneActivity v = sendPhone(a, "5550001111");
        typeCode(v, backend.server.codeFor(phone));
        // A known phone user skips the profile editor and lands on the main screen as a new task.
        assertMainAsNewTask(v);
        assertEquals(id, UserProfile.getCurrent().getUserId());
    }

    @Test
    public void facebookLoginNeedsThePrivacySwitchAndOpensTheMainScreen() throws Exception {
        AcceptTermsActivity a = open(AcceptTermsActivity.class, null);
        // Without the privacy switch, the accept button only shows an error and opens nothing.
        click(a, R.id.accept_term_btn);
        assertEquals(a.getString(R.string.register_phone_switch_privacity), error(a, R.id.accept_term_switch_TextInputLayout));
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.accept_term_privacidad_swich);
        click(a, R.id.accept_term_btn);
        assertMainAsNewTask(a);
        UserProfile profile = UserProfile.getCurrent();
        // A user coming from this flow gets the same default name pattern as a new phone user.
        assertEquals("usuario" + profile.getUserId(), profile.getLastName());
    }

    private static void assertPage(Activity from, String url) throws InterruptedException {
        // Opens the started web view with its intent and checks the URL it loaded.
        WebViewActivity web = open(WebViewActivity.class, next(from, WebViewActivity.class));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void legalAndPrivacyLinksOpenTheirPageInTheWebView() throws Exception {
        UserProfile.getCurrent().reset();
        LoginSelectorActivity selector = open(LoginSelectorActivity.class, null);
        // The tutorial launch from the reset first run is consumed here, so next() sees the web
        // view instead.
        shadowOf(selector).getNextStartedActivity();
        click(button(selector, "Aviso legal"));
        assertPage(selector, "https://www.company.example/legal-notice/");

        String privacy = "https://www.company.example/es/politica-de-privacidad-y-terminos-i-condiciones/";
        AcceptTermsActivity terms = open(AcceptTermsActivity.class, null);
        // Tapping the layout around a privacy switch opens the privacy page; the phone screen's
        // link differs from the other two.
        click(terms, R.id.accept_term_switch_TextInputLayout);
        assertPage(terms, privacy);
        RegisterEmailActivity email = open(RegisterEmailActivity.class, null);
        click(email, R.id.register_mail_switch_privacity_Inputlayout);
        assertPage(email, privacy);
        RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, null);
        click(phone, R.id.register_phone_switch_TextInputLayout);
        assertPage(phone, "https://www.portal.example/es/politica-de-privacidad-y-terminos-i-condiciones/");
    }
}

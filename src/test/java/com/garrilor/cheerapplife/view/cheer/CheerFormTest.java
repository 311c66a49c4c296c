/*
 * Robolectric tests that drive the cheer form, EditOrCreateCheerActivity, through creating,
 * validating, creating from an event, editing and deleting, then check the outcome both on the
 * backend through its REST API and in the local VideoCheer model. A full sync runs before each
 * test so the themes the form needs are already on the phone. Navigation uses the CheerHubTest
 * helpers: click fires a view and drains the main looper, open builds whichever activity the
 * previous one last started, and back hands a finished activity's result to its opener. Screens
 * therefore have to be opened and closed in the same order the app starts them.
 */
package com.garrilor.cheerapplife.view.cheer;

import static backend.TestBackend.await;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.back;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.cheer;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.click;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.hub;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.open;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.video.DeleteCheerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.alhazmy13.mediapicker.PickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Creating, editing and deleting a cheer from its form, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheerFormTest {
    /**
     * JUnit makes a new TestBackend for each test; its token and call method are how the tests
     * read what the server holds.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /** Themes reach the phone by sync, as after MainActivity starts. */
    @Before
    public void syncThemes() throws InterruptedException {
        // Blocks until the sync callback reports onFinished, so the form's data is in place before
        // any test starts.
        CheerHubTest.sync();
    }

    /**
     * Sets the text directly instead of typing keys; the view with this id must be an EditText, or
     * the cast throws ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the error under the title field's TextInputLayout, or null when none is set; it serves
     * both the local empty-title check and the server's field error.
     */
    static CharSequence error(Activity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.create_cheer_form_title_layout)).getError();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> serverCheers() {
        // Lists cheers straight from the API with the test user's token and unwraps the results
        // list; each cheer is a JSON map, so ids arrive as Number and must be converted.
        return (List<Map<String, Object>>) backend.call(backend.token, "GET", "/api/video_cheers/", null).get("results");
    }

    /** Picks a cover through the picker stand-in, which hands back a copy of the chosen file. */
    private void pickCover(Activity form) throws Exception {
        // The permissions are granted before the tap so that the tap reaches the picker activity
        // that open expects next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.create_cheer_cover);
        // An 8x8 JPEG at quality 90 gives the picker result a real image file to hand back as the
        // cover.
        File photo = new File(form.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker is built from the intent the form started, then its own pending child
        // activity is answered with RESULT_OK and the photo's file URI.
        Activity picker = open(form, PickerActivity.class);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker's result has to reach the form, or the form never receives the cover.
        back(form, picker);
    }

    @Test
    public void cheerIsCreatedFromTheSplashWithDateAndCover() throws Exception {
        // The full path from the splash: title, description, a date from the dialog and a cover,
        // then the backend fields, the local model and the hub the form opens are checked.
        Activity splash = Robolectric.buildActivity(SplashCheerActivity.class).setup().get();
        click(splash, R.id.splash_cheers_button);
        Activity form = open(splash, EditOrCreateCheerActivity.class);
        type(form, R.id.create_cheer_title_editText, "Fiesta");
        type(form, R.id.create_cheer_description_editText, "Para Luis");
        click(form, R.id.create_cheer_limit_date);
        // The date dialog is the latest one Robolectric recorded after the tap on the limit-date
        // field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the saved deadline below is
        // 2030-06-15.
        picker.updateDate(2030, 5, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // \S+ accepts any month word, so only the day, the connecting word and the year are fixed.
        assertTrue(text(form, R.id.create_cheer_date_txv).matches("15 de \\S+ 2030"));
        pickCover(form);

        click(form, R.id.create_cheer_begin_btn);
        // Saving is asynchronous; await polls until the form is finishing, and only then are the
        // server and model checked.
        await(form::isFinishing);
        Map<String, Object> saved = serverCheers().get(0);
        assertEquals(Arrays.asList("Fiesta", "Para Luis", "2030-06-15"), Arrays.asList(saved.get("title"), saved.get("description"), saved.get("deadline")));
        // The server gives the cover a generated name, so only its shape is checked (cover_,
        // lowercase hex, .jpg); the value itself is the failure message.
        assertTrue((String) saved.get("cover"), ((String) saved.get("cover")).matches(".*/media/cover_[0-9a-f]+\\.jpg"));
        int id = ((Number) saved.get("id")).intValue();
        // The new cheer must exist locally under the server's id, which proves the form's save
        // also wrote to the model.
        assertEquals("Fiesta", VideoCheer.findById(id).getTitle());
        // On finishing, the form started the hub, which shows the new title.
        assertEquals("Fiesta", text(open(form, MainCheerActivity.class), R.id.main_cheer_title));
    }

    @Test
    public void emptyTitleIsRefusedAndServerErrorsShowOnTheirField() throws Exception {
        Activity form = Robolectric.buildActivity(EditOrCreateCheerActivity.class).setup().get();
        // An empty title is refused locally with the form's own error string.
        click(form, R.id.create_cheer_begin_btn);
        assertEquals(form.getString(R.string.create_cheer_error_title_field), error(form));

        // Builds 101 'a' characters, one over the server's 100-character limit: the local check
        // passes and the backend rejects the title.
        type(form, R.id.create_cheer_title_editText, new String(new char[101]).replace('\0', 'a'));
        click(form, R.id.create_cheer_begin_btn);
        // The server's error comes back after a round trip; waiting until the error differs from
        // the local message keeps the test from reading the old one.
        await(() -> !form.getString(R.string.create_cheer_error_title_field).equals(error(form)));
        assertEquals("Asegúrese de que este campo no tenga más de 100 caracteres.", error(form));
        // Neither refusal left a cheer on the backend.
        assertTrue(serverCheers().isEmpty());
    }

    @Test
    public void cheerCreatedFromAnEventIsLinkedToItWithItsPictureAsCover() throws Exception {
        // The event's picture file: its path goes to Event.create, and the form turns it into the
        // cheer's cover.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Event event = Event.create("Cena de Luis", "Luis", Event.EventType.EVENT,
                new SimpleDateFormat("yyyy-MM-dd").parse("2030-03-02"), false, -1, photo.getPath());
        // The event is passed by its guid under eventKey, and the form prefills its title from it.
        Intent intent = new Intent().putExtra("eventKey", event.getGuid());
        Activity form = Robolectric.buildActivity(EditOrCreateCheerActivity.class, intent).setup().get();
        assertEquals("Cena de Luis", text(form, R.id.create_cheer_title_editText));

        click(form, R.id.create_cheer_begin_btn);
        await(form::isFinishing);
        // The event's date becomes the deadline, and its picture is uploaded under a generated
        // cover name.
        assertEquals("2030-03-02", serverCheers().get(0).get("deadline"));
        assertTrue(((String) serverCheers().get(0).get("cover")).matches(".*/media/cover_[0-9a-f]+\\.jpg"));
        // assertSame checks identity: the event's linked cheer is the very object findById returns
        // for the server's id.
        assertSame(VideoCheer.findById(((Number) serverCheers().get(0).get("id")).intValue()), event.getVideoCheer());
    }

    @Test
    public void editFromTheHubReachesTheBackendAndTheTitle() throws Exception {
        // cheer(backend) posts a cheer titled Fiesta, syncs it, and the hub opens on tab 0.
        Activity hub = hub(cheer(backend), 0).get();
        click(hub, R.id.main_cheer_edit_btn);
        Activity form = open(hub, EditOrCreateCheerActivity.class);
        assertEquals("Fiesta", text(form, R.id.create_cheer_title_editText));
        type(form, R.id.create_cheer_title_editText, "Fiesta sorpresa");
        // In edit mode the form is submitted with the save button, not the create button.
        click(form, R.id.create_cheer_save_btn);
        await(form::isFinishing);
        assertEquals("Fiesta sorpresa", serverCheers().get(0).get("title"));
        // The form's result must reach the hub before the hub shows the new title.
        back(hub, form);
        assertEquals("Fiesta sorpresa", text(hub, R.id.main_cheer_title));

        // Leaving the editor with the system Back keeps the hub open.
        click(hub, R.id.main_cheer_edit_btn);
        form = open(hub, EditOrCreateCheerActivity.class);
        // Leaves without saving; the hub gets the cancel result and must stay open.
        form.onBackPressed();
        back(hub, form);
        assertFalse(hub.isFinishing());
    }

    @Test
    public void deleteFromTheEditorRemovesTheCheerAndClosesTheHub() throws Exception {
        // The id is kept so the lookup after the deletion does not need the deleted object.
        int id = cheer(backend).getCheerId();
        Activity hub = hub(VideoCheer.findById(id), 0).get();
        click(hub, R.id.main_cheer_edit_btn);
        Activity form = open(hub, EditOrCreateCheerActivity.class);
        // The delete button sits in the form and starts the confirmation screen.
        click(form, R.id.main_cheer_delete_btn);
        Activity delete = open(form, DeleteCheerActivity.class);
        click(delete, R.id.delete_cheers_button);
        // Deleting goes through the backend; the checks wait until the confirmation screen
        // finishes.
        await(delete::isFinishing);
        assertTrue(serverCheers().isEmpty());
        assertNull(VideoCheer.findById(id));

        // Results pass back down the chain: the delete screen's result finishes the form, and the
        // form's result finishes the hub.
        back(form, delete);
        assertTrue(form.isFinishing());
        back(hub, form);
        assertTrue(hub.isFinishing());
    }
}

/*
 * Robolectric tests drive the events list screen and the screens it starts, against the
 * TestBackend rule and the default Realm database. Each test seeds events with Event.create or
 * through backend calls, builds EventsListActivity, then reads the list through shown and row,
 * which idle the main looper and walk the recycler view's children. Screens started for a result
 * go through runForResult: it builds the started activity from the captured intent, lets a User
 * lambda act on it, and hands its result back to the list. The @Before step empties the Event
 * table first, and the very tall screen qualifier gives the recycler view room to lay out every
 * row as a child, which both helpers rely on.
 */
package com.garrilor.cheerapplife.view.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.MediaCache;

import backend.TestBackend;

import com.garrilor.cheerapplife.Calls;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.EditOrCreateCheerActivity;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.searchuser.AddSearchUserActivity;
import com.garrilor.cheerapplife.videocheer.VideoCheerSaver;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The events calendar: month view, adding/editing/deleting an event, adding birthdays, opening an event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h4000dp")
public class EventScreensTest {
    /**
     * Besides its rule role, the backend is called directly in the picture and birthday tests to
     * register users and send API requests.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Calendar now = Calendar.getInstance();
    /**
     * Captured once per test instance; month is Calendar's 0-based index, which day passes through
     * unchanged and key shifts by one.
     */
    private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);

    @Before
    public void noEvents() {
        // Realm only allows deletes inside a transaction, so every Event is removed in one
        // begin/commit pair before each test.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Event event : realm.where(Event.class).findAll()) event.deleteFromRealm();
        realm.commitTransaction();
    }

    private static Date day(int year, int month, int day) {
        // GregorianCalendar is lenient, so a month index of 12 rolls into January of the following
        // year; the next-month event in the month-view test depends on this.
        return new GregorianCalendar(year, month, day).getTime();
    }

    private String key(int day) {
        // Builds the day header text the list shows, "day/month" with a 1-based month; with month
        // index 2, key(5) gives "5/3".
        return day + "/" + (month + 1);
    }

    /** Texts shown in the list's rows, top to bottom. */
    private static List<String> shown(Activity activity) {
        // Idling the main looper runs pending adapter updates and layouts, so the texts read
        // reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.events_recycler_view), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk is depth-first and keeps only shown TextViews, so a day header comes just
        // before its first row's title and the subtitle just after; the tests' indexOf -1/+1
        // checks rely on this order.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The list's row whose title is this text. */
    private static View row(Activity activity, String title) {
        // Only rows currently attached as children are searched; with no match the helper fails
        // the test rather than returning null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.events_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.item_event_title);
            if (titleView != null && titleView.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Picks this day of the current month in the date picker. */
    private void pickDate(Activity detail, int day) {
        // Opens the date picker, sets this year and month with the given day, and confirms; the
        // final idle lets the dialog's listener update the screen before the caller goes on.
        detail.findViewById(R.id.event_detail_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen the list started for a result and hands its result back to the list. */
    private static void runForResult(Activity list, Class<? extends Activity> type, User user) throws Exception {
        // Every screen the list starts for a result is expected with request code 9999; the next
        // started-for-result intent is consumed here, so each call checks exactly one launch.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        user.acts(screen);
        // The lambda's last action must make the screen finish, otherwise there would be no result
        // to deliver.
        assertTrue(screen.isFinishing());
        // Feeds the screen's result code and intent to the list's onActivityResult, which is what
        // refreshes the list in the tests.
        shadowOf(list).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Lets the screen actions be lambdas that throw checked exceptions.
     */
    private interface User {
        void acts(Activity screen) throws Exception;
    }

    @Test
    public void monthViewShowsTheMonthsEventsAndBirthdaysUnderTheirDay() {
        // Seeds one event of this month, a birthday from a past year in this month, an event of
        // the same month last year and one of next month.
        Event.create("Cena", "Con Eva", Event.EventType.EVENT, day(year, month, 5), false, -1, null);
        Event.create("Luis", null, Event.EventType.BIRTHDAY, day(1990, month, 12), true, 7, null);
        Event.create("Viaje", "Roma", Event.EventType.EVENT, day(year - 1, month, 8), false, -1, null);
        Event.create("Boda", "Eva y Juan", Event.EventType.EVENT, day(year, month + 1, 3), false, -1, null);
        Activity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        List<String> texts = shown(list);
        assertEquals(key(5), texts.get(texts.indexOf("Cena") - 1));
        assertEquals("Con Eva", texts.get(texts.indexOf("Cena") + 1));
        assertEquals(key(12), texts.get(texts.indexOf("Luis") - 1));
        // The birthday's subtitle is the age in this year, the current year minus the birth year,
        // followed by " años".
        assertEquals((year - 1990) + " años", texts.get(texts.indexOf("Luis") + 1));
        // A one-off event of another year and one of the next month stay out.
        assertFalse(texts.contains("Viaje") || texts.contains("Boda"));

        // The right arrow moves to the next month; the expected header is computed with
        // GregorianCalendar so a December run still expects month 1.
        list.findViewById(R.id.view_month_selector_right_btn).performClick();
        texts = shown(list);
        Calendar next = new GregorianCalendar(year, month + 1, 3);
        assertEquals("3/" + (next.get(Calendar.MONTH) + 1), texts.get(texts.indexOf("Boda") - 1));
        assertFalse(texts.contains("Cena") || texts.contains("Luis"));

        // Going back left restores the original month's rows.
        list.findViewById(R.id.view_month_selector_left_btn).performClick();
        texts = shown(list);
        assertTrue(texts.contains("Cena") && texts.contains("Luis") && !texts.contains("Boda"));
    }

    @Test
    public void addEditAndDeleteAnEvent() throws Exception {
        // A real 4x4 JPEG is written to the cache dir so the picker's result points at an existing
        // file.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Camera and storage permissions are granted first, so tapping the image starts the
        // picker, which the test then expects as the next launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        list.findViewById(R.id.events_add_event_btn).performClick();
        runForResult(list, EventDetailActivity.class, detail -> {
            ((ViewGroup) detail.findViewById(R.id.lay_view_tab_container)).getChildAt(1).performClick();
            assertEquals("Fecha del evento", ((TextView) detail.findViewById(R.id.event_detail_date_title)).getText().toString());
            EditText title = detail.findViewById(R.id.event_detail_event_title_editText);
            // The title is required.
            detail.findViewById(R.id.event_detail_save_btn).performClick();
            assertEquals("Escribe un nombre.", title.getError().toString());
            assertFalse(detail.isFinishing());

            title.setText("Cena");
            ((EditText) detail.findViewById(R.id.event_detail_description_editText)).setText("Con Eva");
            pickDate(detail, 5);
            detail.findViewById(R.id.event_detail_image).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            ArrayList<String> paths = new ArrayList<>();
            paths.add(image.getPath());
            // The picker's result is a one-path list under EXTRA_IMAGE_PATH, delivered straight to
            // the detail screen.
            shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_IMAGE_PATH", paths));
            detail.findViewById(R.id.event_detail_save_btn).performClick();
        });
        List<String> texts = shown(list);
        assertEquals(key(5), texts.get(texts.indexOf("Cena") - 1));
        assertEquals("Con Eva", texts.get(texts.indexOf("Cena") + 1));
        // findFirst is unambiguous here because the table was emptied before the test and only
        // this event was saved.
        Event event = Realm.getDefaultInstance().where(Event.class).findFirst();
        assertEquals(Event.EventType.EVENT, event.getEventType());
        assertEquals(image.getPath(), event.getDescription());

        // Editing reuses the same event: after saving, the old title and the old day header are
        // both gone from the month.
        row(list, "Cena").findViewById(R.id.item_event_editBtn).performClick();
        runForResult(list, EventDetailActivity.class, detail -> {
            EditText title = detail.findViewById(R.id.event_detail_event_title_editText);
            assertEquals("Cena", title.getText().toString());
            assertEquals("Con Eva", ((EditText) detail.findViewById(R.id.event_detail_description_editText)).getText().toString());
            title.setText("Cena de Eva");
            pickDate(detail, 20);
            detail.findViewById(R.id.event_detail_save_btn).performClick();
        });
        texts = shown(list);
        assertEquals(key(20), texts.get(texts.indexOf("Cena de Eva") - 1));
        assertFalse(texts.contains("Cena") || texts.contains(key(5)));

        // Deleting asks first; cancel keeps the event.
        row(list, "Cena de Eva").findViewById(R.id.item_event_deleteBtn).performClick();
        // Delete shows a confirmation dialog; the negative button leaves the row in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(list).contains("Cena de Eva"));
        row(list, "Cena de Eva").findViewById(R.id.item_event_deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(shown(list).contains("Cena de Eva"));
        // Confirming removes the event from Realm as well as from the list.
        assertNull(Event.findByGuid(event.getEventGuid()));
    }

    @Test
    public void aRowReusedForAnEventWithoutPictureShowsTheDefaultImage() throws Exception {
        // register returns the new user's fields; its image value serves as an event picture that
        // has to be downloaded.
        String picture = (String) backend.register("bea").get("image");
        List<Event> events = new ArrayList<>();
        events.add(Event.create("Cena", "", Event.EventType.EVENT, day(year, month, 5), false, -1, picture));
        events.add(Event.create("Luis", null, Event.EventType.BIRTHDAY, day(1990, month, 5), true, 7, null));
        Context context = RuntimeEnvironment.getApplication();
        // Builds one day section directly, holding a picture event and a birthday without a
        // picture, so a single view holder can be bound to both in turn.
        EventAdapter section = new EventAdapter(key(5), key(5), new Date(), events, new SectionedRecyclerViewAdapter(), context, null);
        RecyclerView.ViewHolder holder = section.getItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_event, null));
        // Cena's picture is still downloading when the row is bound to Luis.
        section.onBindItemViewHolder(holder, 0);
        // Binding the same holder first to the picture event starts a download, then rebinding it
        // to the birthday must win over that download.
        section.onBindItemViewHolder(holder, 1);
        Calls calls = new Calls();
        // Requests the same picture again and waits for onSuccess, so the first download has also
        // completed by the time the image is checked.
        MediaCache.getInstance().requestFile(picture, calls.of(MediaCache.DownloadListener.class));
        assertEquals("onSuccess", calls.next());
        ImageView image = holder.itemView.findViewById(R.id.item_event_image_profile);
        // Widths are compared to tell the default profile bitmap from the downloaded one; the row
        // must still show the default.
        assertEquals(((BitmapDrawable) context.getDrawable(R.drawable.ic_default_profile)).getBitmap().getWidth(),
                ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void addBirthdaysOfSearchedUsers() throws Exception {
        Calls calls = new Calls();
        // Saves a video cheer and reads it back from the callback's first argument, so the other
        // user can be invited to it.
        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).create("Fiesta", "", day(2030, 0, 1), null);
        assertEquals("onSaved", calls.next());
        Map<String, Object> bea = backend.register("bea");
        int beaId = ((Number) bea.get("id")).intValue();
        backend.call(backend.token, "POST", "/api/invitations/",
                "{\"video_cheer\":" + ((VideoCheer) calls.arg(0)).getCheerId() + ",\"user\":" + beaId + "}");
        backend.call((String) bea.get("token"), "PUT", "/api/user/" + beaId + "/",
                String.format("{\"birth_date\":\"1990-%02d-12\"}", month + 1));
        Activity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        list.findViewById(R.id.events_add_contact_btn).performClick();
        runForResult(list, AddSearchUserActivity.class, search -> {
            ((EditText) search.findViewById(R.id.add_search_user_editText)).setText("be");
            search.findViewById(R.id.add_search_user_search_btn).performClick();
            RecyclerView users = search.findViewById(R.id.add_search_user_recycler_view);
            // The search result arrives asynchronously; waiting for exactly one row also checks
            // that the query matches only the registered user.
            TestBackend.await(() -> users.getChildCount() == 1);
            // A second tap takes the birthday off again; a third adds it back.
            users.getChildAt(0).performClick();
            users.getChildAt(0).performClick();
            assertNull(Event.findByUserId(beaId));
            users.getChildAt(0).performClick();
            search.findViewById(R.id.add_search_user_back_button).performClick();
        });
        List<String> texts = shown(list);
        assertEquals(key(12), texts.get(texts.indexOf("bea") - 1));
        // Toggling off and on must leave a single event, not duplicates.
        assertEquals(1, Realm.getDefaultInstance().where(Event.class).findAll().size());
    }

    @Test
    public void openingAnEventGoesToItsCheerOrCreatesOne() throws Exception {
        Calls calls = new Calls();
        new VideoCheerSaver(calls.of(VideoCheerSaver.SaveCallback.class)).create("Fiesta", "", day(2030, 0, 1), null);
        assertEquals("onSaved", calls.next());
        VideoCheer cheer = (VideoCheer) calls.arg(0);
        Event plain = Event.create("Cena", "", Event.EventType.EVENT, day(year, month, 5), false, -1, null);
        Event withCheer = Event.create("Boda", "", Event.EventType.EVENT, day(year, month, 6), false, -1, null);
        Realm realm = Realm.getDefaultInstance();
        // withCheer is a managed Realm object, so linking the cheer has to happen inside a
        // transaction.
        realm.beginTransaction();
        withCheer.setVideoCheer(cheer);
        realm.commitTransaction();
        Activity list = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        // An event without a cheer opens the create-cheer screen keyed by the event's guid.
        row(list, "Cena").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EditOrCreateCheerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(plain.getEventGuid(), intent.getStringExtra("eventKey"));

        // An event linked to a cheer opens that cheer's main screen by cheer id instead.
        row(list, "Boda").performClick();
        intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MainCheerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cheer.getCheerId(), intent.getIntExtra("cheerKey", 0));
    }
}

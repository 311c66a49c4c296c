/*
 * Opens the cheer hub on its chat page with helpers shared from CheerHubTest and compares the
 * list's rows with messages posted at TestBackend. rows reads each position through the layout
 * manager as name, date and text, and post predicts the row a posted message should give. With
 * these, the first test checks the synced order and then a sent message, both on screen and at the
 * backend; the second checks that an empty chat sends nothing.
 */
package com.garrilor.cheerapplife.view.cheer;

import static backend.TestBackend.await;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.cheer;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.click;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.hub;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.sync;
import static com.garrilor.cheerapplife.view.cheer.CheerHubTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The hub's chat page (ChatFragment): synced messages, sending one, and an empty chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private static RecyclerView list(Activity hub) {
        return hub.findViewById(R.id.chat_recylcer_view);
    }

    /** Each shown row as "name|date|text". */
    private static List<String> rows(Activity hub) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(hub).getAdapter().getItemCount(); i++) {
            // findViewByPosition returns only rows that are laid out, so this reading relies on
            // every message fitting on screen.
            View row = list(hub).getLayoutManager().findViewByPosition(i);
            rows.add(text(row, R.id.user_chat_name) + "|" + text(row, R.id.user_chat_date) + "|" + text(row, R.id.user_chat_text));
        }
        return rows;
    }

    /** Posts a message at the backend and gives its row as the chat should show it. */
    private String post(String token, String name, VideoCheer cheer, String text) {
        Map<String, Object> m = backend.call(token, "POST", "/api/messages/",
                "{\"video_cheer\":" + cheer.getCheerId() + ",\"text\":\"" + text + "\"}");
        String d = (String) m.get("date");
        // Cuts the backend's ISO date at fixed offsets (year-month-day, then hour:minute) and
        // rebuilds it as day/month/year hour:minute, the form the chat row shows.
        return name + "|" + d.substring(8, 10) + "/" + d.substring(5, 7) + "/" + d.substring(0, 4) + " " + d.substring(11, 16) + "|" + text;
    }

    @Test
    public void syncedMessagesShowInOrderAndASentOneIsStoredAndShown() throws Exception {
        Map<String, Object> bea = backend.register("bea");
        VideoCheer cheer = cheer(backend);
        backend.call(backend.token, "POST", "/api/invitations/", "{\"video_cheer\":" + cheer.getCheerId() + ",\"user\":" + bea.get("id") + "}");
        sync();
        List<String> expected = new ArrayList<>();
        expected.add(post((String) bea.get("token"), "bea", cheer, "Hola"));
        // Keeps the two posts more than a second apart so their timestamps differ and their order
        // is fixed.
        Thread.sleep(1100);
        expected.add(post(backend.token, "ana", cheer, "Hola, Bea"));

        Activity hub = hub(cheer, 3).get();
        // The page loads its messages asynchronously, so the test waits for both rows before
        // reading them.
        await(() -> list(hub).getAdapter().getItemCount() == 2);
        assertEquals(expected, rows(hub));

        EditText input = hub.findViewById(R.id.chat_editText);
        input.setText("Ya tengo mi clip");
        click(hub, R.id.chat_sendBtn);
        // The input is cleared once the message is sent, so an empty field marks the end of the
        // send.
        await(() -> input.getText().length() == 0);
        assertEquals(3, list(hub).getAdapter().getItemCount());
        // The sent row's date is not known in advance, so only the session user's name and the
        // text are matched.
        assertTrue(rows(hub).get(2), rows(hub).get(2).matches("ana\\|.*\\|Ya tengo mi clip"));
        List<?> messages = (List<?>) backend.call(backend.token, "GET", "/api/messages/", null).get("results");
        assertEquals("Ya tengo mi clip", ((Map<?, ?>) messages.get(2)).get("text"));
    }

    @Test
    public void anEmptyChatOpensAndSendsNoEmptyMessage() throws Exception {
        VideoCheer cheer = cheer(backend);
        Activity hub = hub(cheer, 3).get();
        sync(SyncManager.getInstance()::syncMessages); // joins the page's sync, whose end reaches the page too
        // With the page's sync finished, the list stays empty.
        assertEquals(0, list(hub).getAdapter().getItemCount());
        click(hub, R.id.chat_sendBtn);
        // Pressing send with an empty input opens no dialog and posts nothing to the backend.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(((List<?>) backend.call(backend.token, "GET", "/api/messages/", null).get("results")).isEmpty());
    }
}

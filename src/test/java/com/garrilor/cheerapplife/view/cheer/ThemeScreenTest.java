/*
 * Robolectric tests of choosing a cheer's theme on the hub's theme page (tab 2) and its song in
 * ChangeMusicThemeActivity, each checked on the synced VideoCheer model. row finds a RecyclerView
 * row by adapter position through the layout manager. pickSong makes the whole trip: it opens the
 * song screen, taps a row, leaves with confirm or discard, and returns the result to the hub. The
 * last test overlaps a song download in MediaCache with a pause and resume of the song screen.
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.sync.MediaCache;

import backend.TestBackend;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.theme.ChangeMusicThemeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Picking the theme in the hub's theme page, and the song in ChangeMusicThemeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeScreenTest {
    @Rule
    public TestBackend backend = new TestBackend();

    private static View row(Activity activity, int list, int position) {
        // findViewByPosition returns null for a row that is not laid out, so only rows on screen
        // can be used.
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    /** Opens the song screen from the theme page, taps a song and leaves with the given button. */
    private void pickSong(Activity hub, int position, int button) throws Exception {
        // The change button on the theme page starts the song list.
        click(hub, R.id.fragment_theme_cheer_btn_change);
        Activity songs = open(hub, ChangeMusicThemeActivity.class);
        click(row(songs, R.id.change_music_recycler_view, position));
        click(songs, button);
        // Both confirm and discard must close the song screen.
        assertTrue(songs.isFinishing());
        back(hub, songs);
    }

    @Test
    public void pickedThemeIsStoredOnTheCheer() throws Exception {
        VideoCheer cheer = cheer(backend);
        // After the sync, a new cheer starts on the Cumpleaños theme.
        assertEquals("Cumpleaños", cheer.getTheme().getTitle());
        Activity hub = hub(cheer, 2).get();
        // Tapping row 1 selects the Boda theme; it is stored asynchronously, so await polls the
        // model.
        click(row(hub, R.id.theme_cheers_recycler_view, 1));
        await(() -> cheer.getTheme().getTitle().equals("Boda"));
        // Only the selected row shows its selected mark.
        assertEquals(View.VISIBLE, row(hub, R.id.theme_cheers_recycler_view, 1).findViewById(R.id.theme_cheer_fragment_cell_btn_selected).getVisibility());
        assertEquals(View.GONE, row(hub, R.id.theme_cheers_recycler_view, 0).findViewById(R.id.theme_cheer_fragment_cell_btn_selected).getVisibility());
    }

    @Test
    public void confirmedSongIsStoredAndDiscardKeepsIt() throws Exception {
        VideoCheer cheer = cheer(backend);
        ActivityController<MainCheerActivity> controller = hub(cheer, 2);
        Activity hub = controller.get();
        // A cheer with no song shows the page's not-selected text.
        assertEquals(hub.getString(R.string.fragment_theme_cheer_song_not_selected), text(hub, R.id.fragment_theme_cheer_txv));

        pickSong(hub, 0, R.id.change_music_theme_btn_confirm);
        assertEquals("Alegría", cheer.getSong().getTitle());
        // Pausing and resuming the hub makes the page relabel itself from the model as title /
        // mm:ss, here "Alegría / 00:30".
        controller.pause().resume();
        assertEquals("Alegría / 00:30", text(hub, R.id.fragment_theme_cheer_txv));

        // Discarding a different row leaves the confirmed song unchanged.
        pickSong(hub, 1, R.id.change_music_theme_btn_discard);
        assertEquals("Alegría", cheer.getSong().getTitle());
    }

    @Test
    public void songDownloadEndingAfterThePauseIsNotPlayedAndTheScreenResumes() throws Exception {
        // A released player throws on use, as the real one does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The song screen is built directly from createIntent, without the hub.
        VideoCheer cheer = cheer(backend);
        ActivityController<ChangeMusicThemeActivity> songs = Robolectric.buildActivity(ChangeMusicThemeActivity.class,
                ChangeMusicThemeActivity.createIntent(RuntimeEnvironment.getApplication(), cheer)).setup();
        // The first song is not on the phone yet: tapping it downloads it, and the screen is left meanwhile.
        String track = Song.listActive().get(0).getTrack();
        // First waits out any download the sync started, then empties the cache so that the tap
        // below starts a new download.
        await(() -> !MediaCache.getInstance().isPending(track));
        MediaCache.getInstance().clearCache();
        // performClick without idling, so the download is still pending when it is checked.
        row(songs.get(), R.id.change_music_recycler_view, 0).performClick();
        assertTrue(MediaCache.getInstance().isPending(track));
        // The screen is paused while the download runs; when it ends, the song must not play on
        // the paused screen, and resuming and confirming must still work.
        songs.pause();
        await(() -> !MediaCache.getInstance().isPending(track));
        songs.resume();
        click(songs.get(), R.id.change_music_theme_btn_confirm);
        assertEquals("Alegría", cheer.getSong().getTitle());
    }
}

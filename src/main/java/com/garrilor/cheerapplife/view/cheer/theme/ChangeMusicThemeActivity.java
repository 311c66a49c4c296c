/*
 * Lets the user pick the song for one video cheer, plays a preview of each pick, and saves the
 * choice on confirm. The cheer arrives as an int id extra and is looked up in onCreate, which also
 * queues every active song's track for download. SongListAdapter owns the current selection:
 * tapping a song plays it through playSong and MediaCache, and tapping the selected song again
 * clears the selection and stops playback. The MediaPlayer exists only between onResume and
 * onPause. Confirm writes the adapter's selection to the cheer inside a Realm transaction.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.DialogHelper;
import app.sync.DownloadQueue;
import app.sync.MediaCache;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ChangeMusicThemeActivity extends AppCompatActivity {

    @BindView(R.id.change_music_theme_btn_discard)
    Button discardBtn;

    @BindView(R.id.change_music_back_button)
    ImageButton backBtn;

    @BindView(R.id.change_music_theme_btn_confirm)
    Button confirmBtn;

    /**
     * Holds the selection that confirm saves and that the download callback checks before playing.
     */
    private SongListAdapter songAdapter;
    private VideoCheer cheerVideo;
    /**
     * Created in onResume, then released and set to null in onPause.
     */
    private MediaPlayer player;

    /**
     * The cheer travels as its getCheerId int, which onCreate reads back with getInt.
     */
    public static Intent createIntent(Context context, VideoCheer videoCheer) {
        Intent intent = new Intent(context, ChangeMusicThemeActivity.class);
        intent.putExtra("videoCheer", videoCheer.getCheerId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_music_theme);
        ButterKnife.bind(this);

        if (getIntent().hasExtra("videoCheer")) {
            // Without the extra, cheerVideo stays null.
            cheerVideo = VideoCheer.findById(getIntent().getExtras().getInt("videoCheer"));
        }

        // Discard and back share this listener and close without saving; only confirm writes the
        // song.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        discardBtn.setOnClickListener(closeListener);
        backBtn.setOnClickListener(closeListener);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Realm-managed object can only be changed inside a write transaction; the
                // instance is closed right after the commit.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // getSelectedSong is null after the user taps the already selected row, and that
                // null is passed on to setSong.
                cheerVideo.setSong(songAdapter.getSelectedSong());
                realm.commitTransaction();
                realm.close();

                finish();
            }
        });

        ArrayList<String> downloadUrls = new ArrayList<>();

        List<Song> songs = Song.listActive();
        for(Song song: songs) {
            downloadUrls.add(song.getTrack());
        }
        // Every active track is queued at once, before any row is tapped.
        DownloadQueue.getInstance().enqueue(downloadUrls);

        RecyclerView recyclerView = findViewById(R.id.change_music_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter starts with the cheer's current song selected; the listener gets the newly
        // selected song, or null when the selected row was tapped again.
        songAdapter = new SongListAdapter(songs, cheerVideo, new SongListAdapter.SongSelectListener() {
            @Override
            public void onSongSelected(Song song) {
                if (song != null) {
                    playSong(song);
                }
                else {
                    player.stop();
                }
            }
        });

        recyclerView.setAdapter(songAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // MARK: life cycle
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh player is made on each resume because onPause releases the old one; STREAM_MUSIC
        // plays the preview at media volume.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Release ends the player; it is dropped until onResume makes a new one, so a download that
        // ends meanwhile plays nothing.
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Request to play new song.
     *
     * @param song
     */
    private void playSong(Song song) {

        // The boolean only decides whether the loading dialog is shown; playback itself starts
        // only from onSuccess.
        boolean playNow = MediaCache.getInstance().requestFile(song.getTrack(), new MediaCache.DownloadListener() {
            @Override
            public void onSuccess(String key, Uri uri) {

                DialogHelper.dismissProgressDialog();
                Song selectedSong = songAdapter.getSelectedSong();
                // Only the song that is still selected is played, and only while the screen has a
                // player, so a download that finishes after the user picked another song, or none,
                // or left the screen, is ignored.
                if (player != null && selectedSong != null && key.equals(selectedSong.getTrack())) {
                    playPreview(uri);
                }
            }

            @Override
            public void onFailure(String url) {
                // On failure the dialog closes and nothing plays.
                DialogHelper.dismissProgressDialog();
            }
        });

        // if song was not downloaded, then display loading, waiting for callback
        if (!playNow){
            DialogHelper.showLoadingDialog(this);
        }
    }

    /**
     * Init player to play preview of select song
     *
     * @param uri
     */
    private void playPreview(Uri uri) {
        // reset puts the player back into the idle state, so setDataSource can be called again
        // after an earlier preview.
        player.reset();

        try {
            player.setDataSource(this, uri);
            // prepareAsync returns at once; playback starts in the onPrepared listener, not here.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
        catch (Exception e) {

        }
    }
}

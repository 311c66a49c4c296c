/*
 * Shows the themes for one video cheer in a horizontal list, plays the preview video of a picked
 * theme, and shows the cheer's song with its duration, with a button to change the song. The cheer
 * is passed by guid and looked up in onCreateView, which also queues each theme's small start
 * video for download. When ThemeAdapter reports a picked theme with its downloaded uri, the theme
 * is saved on the cheer in Realm, the list is redrawn to move the selected badge, and the video
 * view loads and plays the uri. The song label is refreshed in every onResume, so a song changed
 * in ChangeMusicThemeActivity shows on return.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import app.sync.DownloadQueue;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.VideoCheer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class ThemeCheerFragment
        extends Fragment
        implements ThemeAdapter.ThemeSelectListener {

    /**
     * Stays null when the fragment has no arguments.
     */
    private VideoCheer cheerVideo;
    private VideoView videoView;
    private TextView songTitleView;

    /**
     * Created only when arguments exist.
     */
    ThemeAdapter adapter;

    public ThemeCheerFragment() {
        // Required empty public constructor
    }

    public static ThemeCheerFragment newInstance(VideoCheer videoCheer) {
        ThemeCheerFragment fragment = new ThemeCheerFragment();
        Bundle args = new Bundle();
        // onCreateView reads the cheer back under the same "guid" key.
        args.putString("guid", videoCheer.getGuid());
        fragment.setArguments(args);
        return fragment;
    }

    // MARK lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_theme_cheer, container, false);
        videoView = view.findViewById(R.id.theme_cheers_video_view);
        songTitleView = view.findViewById(R.id.fragment_theme_cheer_txv);

        Bundle args = getArguments();
        if (args != null) {
            cheerVideo = VideoCheer.findByGuid(args.getString("guid"));

            Button changeButton = view.findViewById(R.id.fragment_theme_cheer_btn_change);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The song is picked in another activity; the label here is updated by
                    // onResume once that activity finishes.
                    Intent intent = ChangeMusicThemeActivity.createIntent(getContext(), cheerVideo);
                    startActivity(intent);
                }
            });

            List<Theme> themes = Theme.listActive();
            // precache videothumbnails
            List<String> downloadUrls = new ArrayList<>();
            for (Theme theme: themes) {
                downloadUrls.add(theme.getVideoStartSmall());
            }
            // Queues the same small start videos that the adapter requests when a theme is tapped.
            DownloadQueue.getInstance().enqueue(downloadUrls);

            // Init data
            adapter = new ThemeAdapter(themes, cheerVideo, getContext(), this);
            RecyclerView recyclerView = view.findViewById(R.id.theme_cheers_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // install click action on the video
            CardView cardView = view.findViewById(R.id.theme_cheers_card_view_video);
            // Tapping the card pauses or resumes whatever video is currently loaded.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    else {
                        videoView.start();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the cheer's song on each resume, so this needs cheerVideo to be set.
        updateSongText();
        // resume reopens the video that was set earlier, after onStop's stopPlayback has released
        // it.
        videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.stopPlayback();
    }

    private void updateSongText() {
        // Example: 185000 ms gives 3 minutes and 185 seconds, and 185 % 60 is 5, so the label is
        // "03:05"; hours drop out, so 3725000 ms gives 62 % 60 = 2 minutes, "02:05".
        Song song = cheerVideo.getSong();
        if (song != null) {
            String formatTime = String.format(
                    Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(song.getDuration()) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(song.getDuration()) % 60
            );

            String txtLabel = String.format(Locale.getDefault(), "%s / %s", song.getTitle(), formatTime);
            songTitleView.setText(txtLabel);
        }
        else {
            songTitleView.setText(R.string.fragment_theme_cheer_song_not_selected);
        }
    }

    private void setVideo(Uri uri) {
        videoView.setVideoURI(uri);
        // Playback starts as soon as the video is prepared, with no tap needed.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    // ThemeAdapter.ThemeSelectListener
    /**
     *Individual theme when a new theme selected to record video will record with
     *
     * @param theme
     * @param uri
     */
    @Override
    public void onThemeChanged(Theme theme, Uri uri) {
        // The managed cheer can only be changed inside a Realm write transaction.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        cheerVideo.setTheme(theme);
        realm.commitTransaction();
        realm.close();

        // Redraws every row, because each bind compares its theme with cheerVideo.getTheme() to
        // place the selected badge.
        adapter.notifyDataSetChanged();

        setVideo(uri);
    }
}

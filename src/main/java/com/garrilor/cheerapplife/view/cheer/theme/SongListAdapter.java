/*
 * Lists songs with a check icon on the selected song and a plus on the others; at most one song is
 * selected at a time, and the selection can also be cleared. The selection starts as the cheer's
 * song, changes when a row is tapped, and the activity reads it through getSelectedSong. Each
 * change is reported to the listener and redraws all rows.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.List;

public class SongListAdapter
        extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

    public interface SongSelectListener {
        void onSongSelected(Song song);
    }

    private List<Song> songs;
    private SongSelectListener listener;
    /**
     * Null means no song is selected. Each row is compared with song.equals(selectedSong), so
     * which row gets the check depends on Song.equals.
     */
    private Song selectedSong;

    SongListAdapter(List<Song> songs, VideoCheer cheerVideo, SongSelectListener listener) {
        this.listener = listener;
        // The cheer's song is read only here; later changes to the cheer do not reach the adapter.
        selectedSong = cheerVideo.getSong();
        this.songs = songs;
    }

    Song getSelectedSong() {
        return selectedSong;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.bind(songs.get(position));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class SongViewHolder
            extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView checkView;

        SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.theme_cheer_music_txv);
            checkView = itemView.findViewById(R.id.theme_cheer_music_check);
        }

        /**
         * Runs on every bind, so a recycled row gets its icon and click listener set again for its
         * new song.
         */
        public void bind(final Song song) {
            titleView.setText(song.getTitle());

            if (song.equals(selectedSong)) {
                checkView.setImageResource(R.drawable.theme_cheer_music_btn_check);
            }
            else {
                checkView.setImageResource(R.drawable.theme_cheer_music_btn_plus);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle, for example: with A selected, tapping A sets null and reports null,
                    // while tapping B sets B and reports B.
                    if (song.equals(selectedSong)) {
                        selectedSong = null;
                        listener.onSongSelected(null);
                    }
                    else {
                        selectedSong = song;
                        listener.onSongSelected(song);
                    }

                    // A full refresh, so the row that was checked before loses its check as well.
                    SongListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}

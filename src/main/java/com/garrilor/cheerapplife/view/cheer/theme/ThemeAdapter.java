package com.garrilor.cheerapplife.view.cheer.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.sync.MediaCache;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.List;

/**
 * Horizontal list of themes; each row loads its cover, and a tap downloads the theme video and
 * reports it to the listener.
 */
public class ThemeAdapter
        extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    public interface ThemeSelectListener {
        void onThemeChanged(Theme theme, Uri uri);
    }

    private List<Theme> themes;
    private VideoCheer cheerVideo;
    private Context context;
    private ThemeSelectListener listener;

    public ThemeAdapter(List<Theme> themes, VideoCheer cheerVideo, Context context, ThemeSelectListener listener) {
        this.listener = listener;
        this.themes = themes;
        this.cheerVideo = cheerVideo;
        this.context = context;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        holder.bind(themes.get(position));
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    /**
     * A view holder is reused for other themes, so the keys are reset in bind and callbacks
     * compare against them.
     */
    class ThemeViewHolder
            extends RecyclerView.ViewHolder
            implements MediaCache.DownloadListener {

        private String videoUrl;
        private String coverUrl;
        private ImageView thumbnailView;
        private CardView cardView;
        private CardView selectedBadge;
        private TextView nameView;
        private ProgressBar progressBar;

        ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.theme_cheer_fragment_cell_image);
            cardView = itemView.findViewById(R.id.theme_cheer_fragment_cell_cardView);
            selectedBadge = itemView.findViewById(R.id.theme_cheer_fragment_cell_btn_selected);
            nameView = itemView.findViewById(R.id.theme_cheer_fragment_edt);
            progressBar = itemView.findViewById(R.id.theme_cheer_fragment_progress);

        }

        public void bind(final Theme theme) {
            // Tints the indeterminate spinner soft white with SRC_IN, which keeps only the
            // drawable's shape.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.soft_white),
                    PorterDuff.Mode.SRC_IN);
            // Hidden and emptied, so a recycled row never shows the previous theme's cover before
            // onSuccess delivers the cover for this row.
            thumbnailView.setVisibility(View.INVISIBLE);
            thumbnailView.setImageDrawable(null);

            this.coverUrl =  theme.getCover();
            this.videoUrl = theme.getVideoStartSmall();

            // The cover is requested with this holder as listener, so onSuccess below fills in the
            // thumbnail.
            MediaCache.getInstance().requestFile(coverUrl, this);
            // Shows the spinner when the theme video is still downloading, for example from the
            // queue started by the fragment.
            setLoading(MediaCache.getInstance().isPending(videoUrl));

            nameView.setText(theme.getTitle());
            // parseColor throws IllegalArgumentException if the theme's color is not a valid color
            // string.
            int color = Color.parseColor(theme.getColor());
            cardView.setCardBackgroundColor(color);

            // A null cheer shows no badge on any row.
            if (cheerVideo != null && theme.equals(cheerVideo.getTheme())) {
                selectedBadge.setVisibility(View.VISIBLE);
            }
            else {
                selectedBadge.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // the theme video is requested, the listener is notified once it is available
                    MediaCache.getInstance().requestFile(theme.getVideoStartSmall(), new MediaCache.DownloadListener() {
                        @Override
                        public void onSuccess(String key, Uri uri) {
                            // videoUrl belongs to whichever theme the holder is bound to now, so a
                            // finished download for a theme the row no longer shows is ignored.
                            if (key.equals(videoUrl)) {
                                setLoading(false);
                                listener.onThemeChanged(theme, uri);
                            }
                        }

                        @Override
                        public void onFailure(String key) {
                            // On failure the title is replaced with "ERROR" until the row is bound
                            // again, unless the row shows another theme by now.
                            if (TextUtils.equals(key, videoUrl)) {
                                setLoading(false);
                                nameView.setText("ERROR");
                            }
                        }
                    });

                    // Read after the request, so a download it has just started shows the spinner.
                    setLoading(MediaCache.getInstance().isPending(videoUrl));

                }
            });
        }

        /**
         * UX for download progress
         * Hide thumbnail during download a video and waiting for confirmation of done download
         *
         * @param isLoading
         */
        private void setLoading(Boolean isLoading) {
            // Boolean is unboxed here, so a null argument would throw.
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            }
            else {
                progressBar.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
            }
        }

        // MediaCache.DownloadListener
        @Override
        public void onSuccess(String key, Uri uri) {
            // A recycled holder may receive the cover of its previous theme, so only the current
            // coverUrl is shown.
            if (key.equals(this.coverUrl)) {
                thumbnailView.setImageURI(uri);
                thumbnailView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String url) {
        }
    }
}

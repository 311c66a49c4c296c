/*
 * Links each view field of the preview screen, including the custom video-time bar, to its view in
 * a layout and releases them again. The constructor looks up each id in the given root, and a
 * missing view or one of the wrong type fails the lookup with the field's name in the message.
 * unbind nulls all fields and works once; a second call throws.
 */
package com.garrilor.cheerapplife.view.cheer.finalize;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.VideoProgressBar;

/**
 * One instance is tied to one preview activity until it is unbound.
 */
public class PreviewCheerActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind, which lets a repeated unbind be detected.
     */
    private PreviewCheerActivity target;

    /**
     * The source view is the root searched for every id, so the activity's layout must already be
     * set.
     */
    public PreviewCheerActivity_ViewBinding(PreviewCheerActivity target, View source)
    {
        this.target = target;

        // The field name in each lookup appears in the error raised when that view is absent or of
        // another type.
        target.finalizeBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_accept_btn, "field 'finalizeBtn'", Button.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_cancel_btn, "field 'cancelBtn'", Button.class);
        target.buyBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_buy_btn, "field 'buyBtn'", Button.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.final_cheer_videoView, "field 'videoView'", VideoView.class);
        target.themeTitle = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_theme_name, "field 'themeTitle'", TextView.class);
        target.musicTitle = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_music_name, "field 'musicTitle'", TextView.class);
        target.songCheck = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_music_check, "field 'songCheck'", ImageView.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.final_revision_cheer_icon_play, "field 'playIcon'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.final_revision_cheer_progressBar, "field 'progressBar'", ProgressBar.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.final_revision_cheer_progress_layout, "field 'progressLayout'", LinearLayout.class);
        target.videoViewCardView = Utils.findRequiredViewAsType(source, R.id.final_revision_cheer_card_view_video, "field 'videoViewCardView'", CardView.class);
        target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.final_revision_cheer_message, "field 'loadingMessage'", TextView.class);
        target.retryBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_revision_retry_btn, "field 'retryBtn'", Button.class);
        // The custom video-time bar is looked up like the platform views and must match its class.
        target.pgbVideoTime = Utils.findRequiredViewAsType(source, R.id.final_revision_pgb_video_time, "field 'pgbVideoTime'", VideoProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied into a local so the stored reference can be cleared before the fields.
        PreviewCheerActivity target = this.target;
        // A binding that was already released throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each view releases the activity's references to the layout's views.
        target.finalizeBtn = null;
        target.cancelBtn = null;
        target.buyBtn = null;
        target.videoView = null;
        target.themeTitle = null;
        target.musicTitle = null;
        target.songCheck = null;
        target.playIcon = null;
        target.progressBar = null;
        target.progressLayout = null;
        target.videoViewCardView = null;
        target.loadingMessage = null;
        target.retryBtn = null;
        // The video-time bar is released last, so every field set by the constructor ends up null.
        target.pgbVideoTime = null;
    }
}

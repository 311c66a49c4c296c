/*
 * Links each view field of the final cheer screen to its view in a layout and later releases all
 * of them. The constructor looks up every id in the given root, and a missing view or a view of
 * the wrong type fails the lookup with the field's name in the message. unbind nulls the same
 * fields again; it may run only once per binding.
 */
package com.garrilor.cheerapplife.view.cheer.finalize;

import android.support.annotation.CallSuper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

/**
 * One instance serves one activity; it holds that activity until unbind is called.
 */
public class FinalCheerActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private FinalCheerActivity target;

    /**
     * The source view is the root searched for every id, so it must already contain the activity's
     * layout.
     */
    public FinalCheerActivity_ViewBinding(FinalCheerActivity target, View source)
    {
        this.target = target;

        // Each lookup names its field in the error message so a missing view can be traced to the
        // field that needs it.
        target.cheerTitle = Utils.findRequiredViewAsType(source, R.id.final_cheer_title, "field 'cheerTitle'", TextView.class);
        target.cheerDescription = Utils.findRequiredViewAsType(source, R.id.final_cheer_subtitle, "field 'cheerDescription'", TextView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.final_cheer_videoView, "field 'videoView'", VideoView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.final_cheer_recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.shareBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_share_btn, "field 'shareBtn'", Button.class);
        target.btnStore = Utils.findRequiredViewAsType(source, R.id.final_cheer_download_btn, "field 'btnStore'", Button.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_back_btn, "field 'backBtn'", Button.class);
        target.videoViewCardView = Utils.findRequiredViewAsType(source, R.id.final_cheer_card_view_video, "field 'videoViewCardView'", CardView.class);
        target.iconPlay = Utils.findRequiredViewAsType(source, R.id.final_cheer_icon_play, "field 'iconPlay'", ImageView.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.final_cheer_delete, "field 'deleteBtn'", ImageView.class);
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.final_cheer_progress_layout, "field 'progressLayout'", LinearLayout.class);
        target.progressMessage = Utils.findRequiredViewAsType(source, R.id.final_cheer_message, "field 'progressMessage'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.final_cheer_progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local so the field can be cleared before the views are released.
        FinalCheerActivity target = this.target;
        // A second unbind throws, so releasing twice fails loudly instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each bound view is dropped from the activity so it no longer holds views after
        // unbinding.
        target.cheerTitle = null;
        target.cheerDescription = null;
        target.videoView = null;
        target.recyclerView = null;
        target.shareBtn = null;
        target.btnStore = null;
        target.backBtn = null;
        target.videoViewCardView = null;
        target.iconPlay = null;
        target.deleteBtn = null;

        // The progress views are released too, completing every field set by the constructor.
        target.progressLayout = null;
        target.progressMessage = null;
        target.progressBar = null;
    }
}

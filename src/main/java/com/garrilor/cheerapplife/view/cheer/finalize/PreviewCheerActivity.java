/*
 * Shows a preview of a cheer before it is finalized. onCreate reads the cheer by id, shows its
 * theme and song, updates the video-time bar and requests a preview. The preview URL arrives
 * either through the requester's callback or, while the screen is resumed, through a model update
 * of the same cheer; both paths download it via the media cache. A successful download hides the
 * progress, plays the clip and enables finalizing; failures show an error and a retry button that
 * repeats the request. Finalizing asks for confirmation, shows a progress dialog and hands the
 * cheer to the final video fetcher, whose callbacks dismiss the dialog and open the next screen or
 * an error.
 */
package com.garrilor.cheerapplife.view.cheer.finalize;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import app.sync.MediaCache;
import app.util.DialogHelper;
import com.garrilor.cheerapplife.core.ModelNotifier;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.utils.view.VideoProgressBar;
import com.garrilor.cheerapplife.view.cheer.inapppurchase.InAppPurchaseActivity;
import com.garrilor.cheerapplife.view.cheer.video.ExtraCheerTimeActivity;
import com.garrilor.cheerapplife.view.splash.FinalVideoSplash;
import com.garrilor.cheerapplife.videocheer.FinalVideoFetcher;
import com.garrilor.cheerapplife.videocheer.PreviewRequester;

import java.util.Arrays;
import java.util.List;

/**
 * Implements the three callback interfaces itself, so the download, model-update and
 * preview-request results all come back to this activity.
 */
public class PreviewCheerActivity extends AppCompatActivity implements MediaCache.DownloadListener,
        ModelNotifier.ModelListener, PreviewRequester.PreviewCallback {

    @BindView(R.id.final_cheer_revision_accept_btn)
    Button finalizeBtn;
    @BindView(R.id.final_cheer_revision_cancel_btn)
    Button cancelBtn;
    @BindView(R.id.final_cheer_revision_buy_btn)
    Button buyBtn;
    @BindView(R.id.final_cheer_videoView)
    VideoView videoView;
    @BindView(R.id.final_cheer_revision_theme_name)
    TextView themeTitle;
    @BindView(R.id.final_cheer_revision_music_name)
    TextView musicTitle;
    @BindView(R.id.final_cheer_revision_music_check)
    ImageView songCheck;
    @BindView(R.id.final_revision_cheer_icon_play)
    ImageView playIcon;
    @BindView(R.id.final_revision_cheer_progressBar)
    ProgressBar progressBar;
    @BindView(R.id.final_revision_cheer_progress_layout)
    LinearLayout progressLayout;
    @BindView(R.id.final_revision_cheer_card_view_video)
    CardView videoViewCardView;
    @BindView(R.id.final_revision_cheer_message)
    TextView loadingMessage;
    @BindView(R.id.final_cheer_revision_retry_btn)
    Button retryBtn;
    @BindView(R.id.final_revision_pgb_video_time)
    VideoProgressBar pgbVideoTime;


    /**
     * Read from the intent in onCreate and used by every later request and listener.
     */
    private VideoCheer cheer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_cheer_revision);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final int cheerId = extras.getInt("cheerKey");
            this.cheer = VideoCheer.findById(cheerId);
        }

        setupVideoProgress();

        themeTitle.setText(cheer.getTheme().getTitle());

        Song song = cheer.getSong();
        // Without a song only the check icon is hidden; the music title keeps the text it had in
        // the layout.
        if (song != null) {
            musicTitle.setText(song.getTitle());
        } else {
            songCheck.setVisibility(View.GONE);
        }

        // Finalize stays disabled until onSuccess reports a downloaded preview.
        setFinalizeEnabled(false);
        requestPreviewGeneration();

        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with clearListener in onPause, so model updates arrive only while this screen is
        // in the foreground.
        ModelNotifier.getInstance().setListener(this);

        // Only preview-finished notifications for this cheer are removed when the screen resumes.
        List<String> types = Arrays.asList("video_cheer_preview_finished");
        CheerNotification.removeAll(cheer, types);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModelNotifier.getInstance().clearListener();
    }

    private void setupVideoProgress() {
        // Both values are cast to int, dropping any fraction, before they are handed to the
        // progress bar.
        int videoDuration = (int) cheer.getTotalDurationSeconds();
        int accumulatedVideoDuration = (int) UserProfile.getCurrent().getTimestamp();
        // The two fixed limits are passed unchanged together with this cheer's length and the
        // user's accumulated time.
        pgbVideoTime.updateProgress(180, 1800,
                videoDuration, accumulatedVideoDuration);

        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.soft_white),
                        PorterDuff.Mode.SRC_IN);
    }

    private void bindClickListeners() {
        finalizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finalizing starts only from the OK button of this confirmation, after a progress
                // dialog is shown.
                DialogHelper.showConfirmDialog(PreviewCheerActivity.this,
                        getString(R.string.dialog_warning),
                        getString(R.string.final_cheer_revision_generate_final),
                        getString(android.R.string.ok),
                        getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogHelper.showProgressDialog(PreviewCheerActivity.this,
                                        getString(R.string.final_cheer_revision_generate_final_progress));
                                finalizeCheer();
                            }
                        }, null);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling just closes the screen without setting a result.
                finish();
            }
        });

        videoViewCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the whole request, which hides the retry button and shows the
                // progress again.
                requestPreviewGeneration();
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inAppPurchaseActivity = new Intent(PreviewCheerActivity.this.getBaseContext(), InAppPurchaseActivity.class);
                startActivity(inAppPurchaseActivity);
            }
        });
    }

    private void requestPreviewGeneration() {
        // Retry is hidden and progress shown before each request, so the two are never visible
        // together.
        retryBtn.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // A new requester is built for each request, with this activity receiving its callbacks.
        PreviewRequester requester = new PreviewRequester(this);
        requester.requestPreview(cheer);
    }

    private void finalizeCheer() {
        // Each callback dismisses the progress dialog first, so it never stays open after the
        // fetch ends.
        FinalVideoFetcher fetcher = new FinalVideoFetcher(new FinalVideoFetcher.FinalVideoCallback() {
            @Override
            public void onFinished() {
                DialogHelper.dismissProgressDialog();

                Intent cheerFlow = new Intent(PreviewCheerActivity.this, FinalVideoSplash.class);
                // The splash receives this fixed value under its type key.
                cheerFlow.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 5);
                startActivity(cheerFlow);
            }

            @Override
            public void onError(String message) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.showErrorDialog(PreviewCheerActivity.this, message);
            }

            @Override
            public void onExtraTime() {
                DialogHelper.dismissProgressDialog();
                // When more time is needed, the extra-time screen opens instead of the splash.
                Intent extraCheerTimeActivity = new Intent(PreviewCheerActivity.this.getBaseContext(), ExtraCheerTimeActivity.class);
                startActivity(extraCheerTimeActivity);
            }
        });
        fetcher.fetchFinal(cheer);
    }

    private void playVideo() {
        playIcon.setVisibility(View.GONE);
        videoView.start();
    }

    private void pauseVideo() {
        playIcon.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    private void downloadPreview(String url) {
        // The progress text switches to the downloading message while the cache fetches the file.
        loadingMessage.setText(getString(R.string.final_revision_dialog_message_downloading));
        // Results come back through this activity's onSuccess and onFailure.
        MediaCache.getInstance().requestFile(url, this);
    }

    // region Dialogs
    private void showPreviewDownloadError(String message) {
        // Besides the dialog, the progress is replaced by the retry button.
        DialogHelper.showErrorDialog(this, message);
        progressLayout.setVisibility(View.GONE);
        retryBtn.setVisibility(View.VISIBLE);
    }
    // endregion

    private void setFinalizeEnabled(boolean enabled) {
        finalizeBtn.setEnabled(enabled);
        if (enabled) {
            finalizeBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_red));
        } else {
            finalizeBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_grey));
        }
    }

    // region PreviewRequester.PreviewCallback
    @Override
    public void onProcessing() {
    }

    @Override
    public void onPreviewReady(String previewUrl) {
        // A ready preview is downloaded right away through the same path that onChanged uses.
        downloadPreview(previewUrl);
    }

    @Override
    public void onAlreadyProcessing() {

        // Only a dialog appears here; the progress stays visible and retry stays hidden, and the
        // preview can still arrive through onChanged.
        DialogHelper.showErrorDialog(this, getString(R.string.final_revision_error_message));
    }

    @Override
    public void onError(String message) {
        // Request errors show the requester's message together with the retry button.
        showPreviewDownloadError(message);
    }
    // endregion

    // region MediaCache.DownloadListener

    @Override
    public void onSuccess(String key, Uri location) {
        // Finalize is enabled only here, once a preview file exists and starts playing.
        progressLayout.setVisibility(View.GONE);
        setFinalizeEnabled(true);

        videoView.setVideoURI(location);
        videoView.start();
    }

    @Override
    public void onFailure(String key) {
        // A failed download shows a fixed message rather than one from the cache, then offers
        // retry.
        DialogHelper.showErrorDialog(this,
                getString(R.string.final_revision_download_media_error_message));
        progressLayout.setVisibility(View.GONE);
        retryBtn.setVisibility(View.VISIBLE);
    }

    // endregion

    // region ModelNotifier.ModelListener

    @Override
    public void onChanged(VideoCheer result) {
        // Every update of the same cheer downloads its preview clip again and restarts playback
        // from the new file.
        if (cheer.equals(result)) {
            downloadPreview(result.getPreviewClip());
        }
    }

    // endregion
}

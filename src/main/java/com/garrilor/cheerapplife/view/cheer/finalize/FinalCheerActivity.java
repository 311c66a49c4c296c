/*
 * Shows a finished cheer video. The cheer is found by the id in the launching intent, its title,
 * description, deadline and participants are shown, and the shared media cache is asked for the
 * final clip, which plays once it is downloaded. Share and save stay disabled until that download
 * sets videoUri, so both actions can count on a local file. Saving checks write-storage permission
 * first, and the permission callback resumes the save when it was not yet granted; the copy runs
 * on a worker thread. While resumed, the screen is the sync listener, so a later update of the
 * same cheer can start the download if no clip is loaded yet. Only the organizer sees the delete
 * button, and a successful deletion closes the screen.
 */
package com.garrilor.cheerapplife.view.cheer.finalize;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import app.sync.MediaCache;
import app.util.DateFormatter;
import app.util.DialogHelper;
import com.garrilor.cheerapplife.core.SyncListenerHolder;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationAdapter;
import com.garrilor.cheerapplife.view.cheer.video.DeleteCheerActivity;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the sync listener, to react to updates of the shown cheer, and as the adapter's click
 * listener, to open a participant's profile.
 */
public class FinalCheerActivity extends AppCompatActivity implements SyncListenerHolder.ItemListener,
        AcceptInvitationAdapter.UserClickListener {

    @BindView(R.id.final_cheer_title)
    TextView cheerTitle;
    @BindView(R.id.final_cheer_subtitle)
    TextView cheerDescription;
    @BindView(R.id.final_cheer_videoView)
    VideoView videoView;
    @BindView(R.id.final_cheer_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.final_cheer_share_btn)
    Button shareBtn;
    @BindView(R.id.final_cheer_download_btn)
    Button btnStore;
    @BindView(R.id.final_cheer_back_btn)
    Button backBtn;
    @BindView(R.id.final_cheer_card_view_video)
    CardView videoViewCardView;
    @BindView(R.id.final_cheer_icon_play)
    ImageView iconPlay;
    @BindView(R.id.final_cheer_delete)
    ImageView deleteBtn;

    @BindView(R.id.final_cheer_progress_layout)
    LinearLayout progressLayout;
    @BindView(R.id.final_cheer_message)
    TextView progressMessage;
    @BindView(R.id.final_cheer_progressBar)
    ProgressBar progressBar;


    /**
     * Matched in onRequestPermissionsResult to tell the storage request apart from other
     * permission results.
     */
    private static final int PERMISSION_REQUEST_CODE = 8888;

    /**
     * Matched in onActivityResult so that only the delete screen's result can close this activity.
     */
    private static final int DELETE_CHEER_REQUEST_CODE = 7001;


    /**
     * Set once in onCreate and read by every action, listener and callback afterwards.
     */
    private VideoCheer cheer;
    /**
     * Stays null until the cache reports the clip; it is the source file for saving and the guard
     * that stops onChanged from reloading.
     */
    private Uri videoUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_cheer);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Kept final because the delete click handler passes the same id on to the delete screen.
        final int cheerId = extras.getInt("cheerKey");
        cheer = VideoCheer.findById(cheerId);

        // The progress layout is shown and the actions are disabled before anything loads, so
        // share and save can't run before the clip exists.
        progressLayout.setVisibility(View.VISIBLE);
        setActionButtonsEnabled(false);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.soft_white),
                        PorterDuff.Mode.SRC_IN);

        bindCheerDetails();
        bindButtonListeners();
        // When the cheer has no final clip yet, loadVideo requests nothing and the progress layout
        // stays up until an update arrives through onChanged.
        loadVideo();

        // A tap on the card toggles playback; the play icon is visible only after the user pauses.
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

        // Only the cheer's organizer gets the delete action; everyone else has the button removed
        // from the layout.
        final boolean isOrganizer = UserProfile.getCurrent().getUserId() == cheer.getOrganizerId();
        if (isOrganizer) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent deleteIntent = new Intent(getApplicationContext(), DeleteCheerActivity.class);
                    deleteIntent.putExtra("cheerKey", cheerId);
                    startActivityForResult(deleteIntent, DELETE_CHEER_REQUEST_CODE);
                }
            });
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from the delete screen, such as backing out, leaves this screen open.
        if (requestCode == DELETE_CHEER_REQUEST_CODE && resultCode == RESULT_OK) {
            // After a deletion the caller receives RESULT_CANCELED, not RESULT_OK, and this screen
            // closes.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with clearListener in onPause, so cheer updates reach this screen only while it
        // is in the foreground.
        SyncListenerHolder.getInstance().setListener(this);

        // All of these notification types are removed for this cheer each time the screen comes
        // back to the foreground.
        List<String> types = Arrays.asList("invitation_created", "invitation_reminder", "invitation_accepted",
                "invitation_rejected", "message_created", "video_clip_created",
                "video_cheer_preview_finished", "video_cheer_finished",
                "video_cheer_error");
        CheerNotification.removeAll(cheer, types);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SyncListenerHolder.getInstance().clearListener();
    }

    private void bindCheerDetails() {
        cheerTitle.setText(cheer.getTitle());

        String dueDate = DateFormatter.formatDate(cheer.getDeadline());
        // %n puts the formatted deadline on a new line under the description, with a space on each
        // side of the break.
        String statsData = String.format("%s %n %s", cheer.getDescription(), dueDate);
        cheerDescription.setText(statsData);

        // Recycler View Setup
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Passing this activity as the listener routes participant taps to onUserClick.
        recyclerView.setAdapter(new AcceptInvitationAdapter(cheer, this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    private void bindButtonListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK empties the back stack, so the main screen becomes the
                // root and back does not return here.
                Intent mainActivity = new Intent(FinalCheerActivity.this, MainActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivity);
            }
        });

        btnStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermissionAndSave();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCheer();
            }
        });
    }

    // region Actions
    private void loadVideo() {
        // A null URL means the final clip is not available yet, so nothing is downloaded.
        final String finalUrl = cheer.getFinalClip();
        if (finalUrl != null) {
            progressMessage.setText(R.string.final_message_downloading);

            // On success the URI is stored before the buttons are enabled, so a save or share can
            // never see a null videoUri; playback starts automatically.
            MediaCache.getInstance().requestFile(finalUrl, new MediaCache.DownloadListener() {
                @Override
                public void onSuccess(String key, Uri location) {
                    progressLayout.setVisibility(View.GONE);
                    videoUri = location;
                    videoView.setVideoURI(location);
                    videoView.start();
                    setActionButtonsEnabled(true);
                }

                @Override
                public void onFailure(String key) {
                    // On failure only an error dialog appears; the progress layout stays visible
                    // and both actions stay disabled.
                    showDownloadError();
                }
            });
        }
    }

    /**
     * Copies the cached clip into the public Movies folder as "<title>.mp4", off the UI thread.
     * Every early exit and a failed copy go through showSaveError, which also hides the progress
     * dialog.
     */
    private void saveVideoToStorage() {
        // The dialog is opened before any check because every exit path, through showSaveError or
        // the success branch, dismisses it.
        DialogHelper.showLoadingDialog(FinalCheerActivity.this);

        if (!isExternalStorageMounted()) {
            showSaveError();
            return;
        }

        File moviesFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES);

        String titleFileName = toFileName(cheer.getTitle());
        String videoFileName = String.format("%s.mp4", titleFileName);
        File destination = new File(moviesFolder, videoFileName);

        if (!moviesFolder.exists()) {
            showSaveError();
            return;
        }

        // A name clash is resolved once by appending a random UUID with no separator, e.g.
        // "Party.mp4" exists so "Party<uuid>.mp4" is used; the new name is not checked again.
        if (destination.exists()) {
            String filename = UUID.randomUUID().toString();
            videoFileName = String.format("%s%s.mp4", titleFileName, filename);
            destination = new File(moviesFolder, videoFileName);
        }

        // The cached location is read as a local file path; a URI without a path part cannot be
        // copied.
        if (videoUri.getPath() == null) {
            showSaveError();
            return;
        }
        final File sourceFile = new File(videoUri.getPath());
        final File target = destination;

        // The copy runs on its own thread, so the screen and the progress dialog stay live; its end
        // or its IOException is shown back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(sourceFile);
                     OutputStream out = new FileOutputStream(target)) {

                    // Copies in 1 KB chunks; read returns -1 at the end of the file, which ends
                    // the loop.
                    byte[] buf = new byte[1024];
                    int len;

                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // Dialogs must be shown on the UI thread, so the error is posted back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveError();
                        }
                    });
                    // Returning here skips the success toast after a failed copy.
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissProgressDialog();
                        Toast.makeText(FinalCheerActivity.this, getString(R.string.final_video_storing_finished), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * True only for the exact MEDIA_MOUNTED state, so media mounted read-only counts as not
     * mounted and the save fails.
     */
    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * String.valueOf turns a null title into "null"; slashes, backslashes and NUL become
     * underscores, so "A/B" is saved as "A_B" and can't point into a subfolder.
     */
    private static String toFileName(String title) {
        return String.valueOf(title)
                .replace('/', '_')
                .replace('\\', '_')
                .replace('\0', '_');
    }

    /**
     * Shares the clip's URL as plain text, with the cheer title as subject, rather than the video
     * file.
     */
    private void shareCheer() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Lets the target app's activity be removed from this task when the task is reset.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, cheer.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, cheer.getFinalClip());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.final_video_share_link_title)));
    }
    // endregion

    // region Dialogs
    private void showDownloadError() {
        DialogHelper.showErrorDialog(this, getString(R.string.final_video_downloading_error));
    }

    private void showSaveError() {
        // Dismissing first clears the loading dialog that saveVideoToStorage opened, whichever
        // check failed.
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, getString(R.string.final_video_storing_error));
    }
    // endregion

    private void setActionButtonsEnabled(boolean enabled) {
        // Enabled state and look change together: enabled buttons are white with a red border and
        // red text, disabled ones are grey with white text.
        shareBtn.setEnabled(enabled);
        btnStore.setEnabled(enabled);

        if (enabled) {
            shareBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_white_red_border));
            btnStore.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_white_red_border));
            shareBtn.setTextColor(ContextCompat.getColor(this, R.color.cheerappRed));
            btnStore.setTextColor(ContextCompat.getColor(this, R.color.cheerappRed));
        } else {
            shareBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_grey));
            btnStore.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_button_grey));
            shareBtn.setTextColor(Color.WHITE);
            btnStore.setTextColor(Color.WHITE);
        }
    }

    private void playVideo() {
        // Hiding the icon while the video plays keeps it as a marker of the paused state.
        iconPlay.setVisibility(View.GONE);
        videoView.start();
    }

    private void pauseVideo() {
        // Pausing keeps the playback position, so the next tap resumes from the same point.
        iconPlay.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    /*
    Permission management
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Reads the current permission state instead of grantResults, so the outcome is the same
        // even if the result arrays are empty after an interrupted request.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Permission granted: save the video
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                saveVideoToStorage();
            } else {
                // Permission not granted
                Toast.makeText(
                        this,
                        getString(R.string.user_profile_permission_denied),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    private void requestStoragePermissionAndSave() {
        // When permission is already granted the save runs at once; otherwise it continues in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        } else {
            saveVideoToStorage();
        }
    }

    // region SyncListenerHolder.ItemListener

    @Override
    public void onChanged(VideoCheer result) {
        // Only updates for this cheer trigger a reload, which then picks up a newly available
        // final clip; once the clip is loaded, a reload would restart the video the user paused.
        if (cheer.equals(result) && videoUri == null) {
            // A first successful load sets videoUri, so later updates of this cheer no longer
            // reach this call.
            loadVideo();
        }
    }

    // endregion

    // region AcceptInvitationAdapter.UserClickListener

    @Override
    public void onUserClick(User user) {
        // The profile screen receives the participant's id under the "userId" key.
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("userId", user.getId());
        startActivity(intent);
    }

    // endregion
}

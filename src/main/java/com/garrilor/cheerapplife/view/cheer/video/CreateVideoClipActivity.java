/*
 * Records a camera clip of up to 120 seconds, or takes an MP4 from the gallery, plays it back and
 * uploads it for the cheer whose id arrives in the "cheerKey" extra. The screen has three states,
 * idle, recording and playback. Each is set by one method that toggles which views show, the
 * shared countdown timer and chronometer, and the recording flag that the timer reads. A recording
 * is written to a UUID-named file in a private temp folder, and the camera listener later loads
 * the finished file into the video view. Upload hands recordedFile to VideoClipUploader, and a
 * successful upload returns RESULT_OK.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.SessionType;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.clip.VideoClipUploader;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.utils.view.MyVideoView;
import app.util.DialogHelper;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class CreateVideoClipActivity extends AppCompatActivity
        implements VideoClipUploader.UploadListener
{

    /**
     * The ordinal of these constants is what onSaveInstanceState stores under "cameraType", so
     * reordering them changes which camera a saved state restores.
     */
    private enum CameraFacing
    {
        FRONT_CAMERA, BACK_CAMERA
    }

    /**
     * Read from the "cheerKey" extra; it stays 0 when the intent has no extras, and it is the id
     * passed to the uploader.
     */
    private int cheerId;

    /**
     * Absolute path of the app-private "temp" directory; every recording gets its own file here,
     * and the folder is deleted when the activity finishes.
     */
    private String tempDir;
    /**
     * The clip that is played back and uploaded: either the latest temp recording or the gallery
     * file itself.
     */
    private File recordedFile;
    private VideoClipUploader uploader = new VideoClipUploader();

    @BindView(R.id.camera_back_button)
    ImageButton backButton;
    @BindView(R.id.camera_preview)
    CameraView cameraView;
    @BindView(R.id.camera_chrono)
    Chronometer chrono;
    @BindView(R.id.camera_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.camera_record_btn)
    Button recordBtn;
    @BindView(R.id.camera_save_btn)
    Button saveBtn;
    @BindView(R.id.camera_repeated_btn)
    Button repeatedBtn;
    @BindView(R.id.camera_upload_btn)
    Button uploadBtn;
    @BindView(R.id.camera_change_camera)
    ImageButton changeCameraBtn;
    @BindView(R.id.camera_preview_videoView)
    MyVideoView videoView;
    @BindView(R.id.camera_video_picker)
    ImageButton videoPickerBtn;
    @BindView(R.id.camera_video_view_icon_play)
    ImageView playIcon;

    /**
     * True only in the recording state; the timer reads it to decide on the ten-second warning and
     * on the automatic save at the cap.
     */
    private boolean recording;
    private CameraFacing cameraFacing = CameraFacing.FRONT_CAMERA;
    /**
     * Created once in setupTimer and reused for both recording and playback; it must exist before
     * resetTimer, which cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds of playback the chronometer had shown when it was paused, e.g. 5000 after five
     * seconds; startTimer subtracts it from the new base so the count resumes rather than
     * restarting.
     */
    private long pausedElapsed;
    private String orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_video_clip);
        ButterKnife.bind(this);

        // Without extras cheerId keeps its default of 0.
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            cheerId = extras.getInt("cheerKey");
        }

        // The save button stays disabled until the timer passes about one second of recording.
        saveBtn.setEnabled(false);

        // getDir creates the folder when it does not exist yet.
        tempDir = getDir("temp", Context.MODE_PRIVATE).getAbsolutePath();

        cameraView.setLifecycleOwner(this);
        cameraView.setSessionType(SessionType.VIDEO);

        // setupTimer has to run before resetToIdleState, because resetToIdleState calls
        // resetTimer, which cancels countDownTimer.
        setupClickListeners();
        setupCameraAndVideoListeners();
        setupTimer();
        resetToIdleState();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only when leaving for good, not on rotation.
        if (isFinishing())
        {
            // Delete the temp video folder with the takes in it
            FileUtils.deleteQuietly(new File(tempDir));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops further ticks from updating views or clicking save after the activity
        // is gone.
        countDownTimer.cancel();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The uploader listener is set only while the activity is started and is cleared again in
        // onStop.
        uploader.setListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        uploader.clearListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the camera facing and orientation are kept; the recording or playback state is not
        // saved, and onCreate starts again in the idle state.
        outState.putInt("cameraType", cameraFacing.ordinal());
        outState.putString("orientation", orientation);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Maps the stored ordinal back to the constant and reapplies it to the camera view through
        // setCameraFacing.
        final CameraFacing lastCameraFacing = CameraFacing.values()[savedInstanceState.getInt("cameraType")];
        orientation = savedInstanceState.getString("orientation");
        setCameraFacing(lastCameraFacing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the gallery video picker
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK)
        {
            final List<String> videoPaths = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);
            try
            {
                // An empty path list throws IndexOutOfBoundsException, and an unreadable path
                // makes MediaMetadataRetriever throw IllegalArgumentException; both are
                // RuntimeExceptions, so the catch below turns them into the invalid-clip toast.
                final String videoPath = videoPaths.get(0);
                setVideoSizeFromFile(videoPath);
                // recordedFile points at the picked file itself, not a temp copy, so the
                // temp-folder delete in onPause leaves it alone.
                recordedFile = new File(videoPath);
                final Uri uri = Uri.fromFile(recordedFile);
                videoView.setVideoURI(uri);
                showPlaybackState();
                videoView.start();
            } catch (RuntimeException error)
            {
                Toast.makeText(this, getString(R.string.create_video_clip_invalid), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the field, which is what gets saved, in step with the library's Facing value on the
     * camera view.
     */
    private void setCameraFacing(CameraFacing facing)
    {
        cameraFacing = facing;
        if (facing == CameraFacing.FRONT_CAMERA)
        {
            cameraView.setFacing(Facing.FRONT);
        } else if (facing == CameraFacing.BACK_CAMERA)
        {
            cameraView.setFacing(Facing.BACK);
        }
    }

    /**
     * Idle shows the camera preview with the record, switch-camera and gallery buttons, clears the
     * timer, and unlocks the orientation so the device may rotate again.
     */
    private void resetToIdleState()
    {
        recordBtn.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);
        changeCameraBtn.setVisibility(View.VISIBLE);
        videoPickerBtn.setVisibility(View.VISIBLE);
        resetTimer();
        recording = false;
        saveBtn.setVisibility(View.GONE);
        repeatedBtn.setVisibility(View.GONE);
        uploadBtn.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Save appears disabled until the timer enables it. The orientation is locked to the current
     * landscape or portrait family, and the sensor variants still allow a 180-degree flip.
     */
    private void showRecordingState()
    {
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setEnabled(false);
        cameraView.setVisibility(View.VISIBLE);
        startTimer();
        recording = true;
        recordBtn.setVisibility(View.GONE);
        repeatedBtn.setVisibility(View.GONE);
        uploadBtn.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        changeCameraBtn.setVisibility(View.GONE);
        videoPickerBtn.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Playback reuses the 120-second timer from zero so the bar and chronometer follow the video.
     * Setting recording to false stops the timer's warning and auto-save.
     */
    private void showPlaybackState()
    {
        repeatedBtn.setVisibility(View.VISIBLE);
        uploadBtn.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        resetTimer();
        videoView.start();
        startTimer();
        recording = false;
        saveBtn.setVisibility(View.GONE);
        cameraView.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
        changeCameraBtn.setVisibility(View.GONE);
        videoPickerBtn.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * A fresh UUID per take, e.g. "<tempDir>/<uuid>.mp4", keeps retakes from overwriting one
     * another; older takes stay in the folder until it is deleted.
     */
    private File createTempVideoFile()
    {
        final String uuid = UUID.randomUUID().toString();
        final String filePath = String.format("%s/%s.mp4", tempDir, uuid);
        return new File(filePath);
    }

    /**
     * The orientation is locked for the duration of the upload, in the same way as during
     * recording.
     */
    private void uploadVideo()
    {
        DialogHelper.showProgressDialog(this, getString(R.string.camera_send_video_request));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        uploader.upload(getBaseContext(), cheerId, recordedFile);
    }

    /**
     * Only builds the picker with this activity; the chosen path comes back in onActivityResult
     * under VideoPicker.VIDEO_PICKER_REQUEST_CODE.
     */
    private void openGalleryPicker()
    {
        new VideoPicker.Builder(this).
                mode(VideoPicker.Mode.GALLERY).
                directory(VideoPicker.Directory.DEFAULT).
                extension(VideoPicker.Extension.MP4).
                enableDebuggingMode(true).
                build();
    }

    /**
     * Sizes the video view to the width and height of a frame read from the file. If no frame can
     * be read, the view keeps its current size.
     */
    private void setVideoSizeFromFile(String videoPath)
    {
        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        final Bitmap bitmap = metaRetriever.getFrameAtTime();
        try
        {
            metaRetriever.release();
        } catch (IOException error)
        {
            // Nothing is left to free; the frame is already taken.
        }
        if (bitmap != null)
        {
            videoView.setVideoSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void setupClickListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Missing CAMERA or RECORD_AUDIO permission only shows a toast and leaves the
                // screen idle; no permission request is made here.
                if (!hasCameraPermissions())
                {
                    return;
                }

                showRecordingState();
                // Each take replaces recordedFile with a new temp file, so a retake never writes
                // into the previous clip.
                recordedFile = createTempVideoFile();
                cameraView.startCapturingVideo(recordedFile);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stopping is asynchronous from this code's point of view: the finished file
                // arrives later in onVideoTaken, which sets the video URI.
                cameraView.stopCapturingVideo();
                showPlaybackState();
            }
        });
        repeatedBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goes back to idle without touching recordedFile; the next recording or pick
                // replaces it.
                resetToIdleState();
            }
        });
        uploadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                uploadVideo();
            }
        });
        changeCameraBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles from the camera view's actual facing rather than from the cameraFacing
                // field.
                if (cameraView.getFacing() == Facing.FRONT)
                {
                    setCameraFacing(CameraFacing.BACK_CAMERA);
                } else
                {
                    setCameraFacing(CameraFacing.FRONT_CAMERA);
                }
            }
        });
        videoPickerBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openVideoPicker();
            }
        });
    }

    private void setupCameraAndVideoListeners()
    {
        // onVideoTaken is the step that gives the playback view its source after a recording. On
        // failure it shows a toast, and the screen stays in the playback state.
        cameraView.addCameraListener(new CameraListener()
        {
            @Override
            public void onVideoTaken(final File file)
            {
                try
                {
                    setVideoSizeFromFile(file.getPath());
                    videoView.setVideoURI(Uri.fromFile(file));
                } catch (RuntimeException error)
                {
                    Toast.makeText(CreateVideoClipActivity.this, getString(R.string.create_video_clip_invalid), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A touch pauses a playing video, pausing the timer and showing the play icon, or resumes
        // it, restarting the timer and hiding the icon. Returning false leaves the event
        // unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                if (videoView.isPlaying())
                {
                    videoView.pause();
                    pauseTimer();
                    playIcon.setVisibility(View.VISIBLE);
                } else
                {
                    videoView.start();
                    startTimer();
                    playIcon.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // At the end of the clip the timer returns to zero, so the next touch starts both the
        // video and the count from the beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                resetTimer();
                playIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The bar's max equals the cap in milliseconds, so progress is simply elapsed milliseconds,
     * updated every 100 ms.
     */
    private void setupTimer()
    {
        final long MAX_RECORDING_TIME = 120_000;
        progressBar.setMax((int) MAX_RECORDING_TIME);
        countDownTimer = new CountDownTimer(MAX_RECORDING_TIME, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // progress is elapsed time and timeLeft equals millisUntilFinished. For example, a
                // tick with 9900 ms left gives progress 110100 and timeLeft 9900, which falls in
                // (9800, 10000] and shows the warning while recording.
                final int progress = (int) MAX_RECORDING_TIME - (int) millisUntilFinished;
                final int timeLeft = (int) MAX_RECORDING_TIME - progress;
                // Warn once while recording when about ten seconds remain
                if (timeLeft > 9800 && timeLeft <= 10000 && recording)
                {
                    Toast.makeText(getBaseContext(), getString(R.string.camera_ten_seconds_left), Toast.LENGTH_SHORT).show();
                }
                // Allow saving after about one second
                if (progress > 1000 && progress < 1100)
                {
                    saveBtn.setEnabled(true);
                }
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish()
            {
                progressBar.setProgress((int) MAX_RECORDING_TIME);
                // Reaching the cap stops and saves the recording as if the user had pressed save.
                // A playback that reaches the cap just leaves the bar full.
                if (recording)
                {
                    saveBtn.callOnClick();
                }
            }
        };
    }

    /**
     * Stops the chronometer at zero, clears the paused offset, empties the bar and cancels the
     * countdown.
     */
    private void resetTimer()
    {
        chrono.stop();
        chrono.setBase(SystemClock.elapsedRealtime());
        pausedElapsed = 0L;
        progressBar.setProgress(0);
        countDownTimer.cancel();
    }

    private void startTimer()
    {
        // CountDownTimer has no resume, so start() always begins the full 120 seconds again. The
        // chronometer, by contrast, continues from pausedElapsed.
        countDownTimer.start();
        chrono.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
        chrono.start();
    }

    private void pauseTimer()
    {
        countDownTimer.cancel();
        // Records how far the chronometer had counted, e.g. now minus a base set 5000 ms ago gives
        // 5000.
        pausedElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
        chrono.stop();
    }

    /**
     * The uploaded clip is not read. The caller gets RESULT_OK with an empty intent, and finishing
     * leads onPause to delete the temp folder.
     */
    @Override
    public void onUploaded(final VideoClip clip)
    {
        DialogHelper.dismissProgressDialog();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * The activity stays on the playback screen so the user can retry the upload or record again.
     */
    @Override
    public void onUploadError(final String error)
    {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, error);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only the request made by openVideoPicker is handled. The permission is rechecked
        // directly instead of reading grantResults.
        if (requestCode == 8080)
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryPicker();
            } else
            {
                Toast.makeText(this, getString(R.string.user_profile_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both camera and audio permission are required to record. A denial is reported with a toast
     * and false.
     */
    private boolean hasCameraPermissions()
    {
        final int cameraPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        final int audioPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || audioPermissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(this, getString(R.string.user_profile_permission_denied), Toast.LENGTH_SHORT).show();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Opens the gallery at once when storage write permission is held; otherwise it requests that
     * permission, and onRequestPermissionsResult continues from there.
     */
    private void openVideoPicker()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8080);
        } else
        {
            openGalleryPicker();
        }
    }
}

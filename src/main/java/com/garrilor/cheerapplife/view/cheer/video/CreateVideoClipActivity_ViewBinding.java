/*
 * Connects each @BindView field of CreateVideoClipActivity to its view in the layout and releases
 * those references again. ButterKnife.bind in the activity's onCreate leads here. The constructor
 * looks up each id under the source view and casts it to the field's type. unbind nulls every
 * field, and can run only once per binding.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.MyVideoView;

public class CreateVideoClipActivity_ViewBinding implements Unbinder {
  private CreateVideoClipActivity target;

  public CreateVideoClipActivity_ViewBinding(CreateVideoClipActivity target, View source) {
    this.target = target;

    // Each lookup fails at bind time when the id is missing or the view has another type, and the
    // quoted description names the field in that failure.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraView'", CameraView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.camera_back_button, "field 'backButton'", ImageButton.class);
    target.chrono = Utils.findRequiredViewAsType(source, R.id.camera_chrono, "field 'chrono'", Chronometer.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.camera_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.recordBtn = Utils.findRequiredViewAsType(source, R.id.camera_record_btn, "field 'recordBtn'", Button.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.camera_save_btn, "field 'saveBtn'", Button.class);
    target.repeatedBtn = Utils.findRequiredViewAsType(source, R.id.camera_repeated_btn, "field 'repeatedBtn'", Button.class);
    target.uploadBtn = Utils.findRequiredViewAsType(source, R.id.camera_upload_btn, "field 'uploadBtn'", Button.class);
    target.changeCameraBtn = Utils.findRequiredViewAsType(source, R.id.camera_change_camera, "field 'changeCameraBtn'", ImageButton.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.camera_preview_videoView, "field 'videoView'", MyVideoView.class);
    target.videoPickerBtn = Utils.findRequiredViewAsType(source, R.id.camera_video_picker, "field 'videoPickerBtn'", ImageButton.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.camera_video_view_icon_play, "field 'playIcon'", ImageView.class);
  }

  /**
   * Clearing target first makes a second unbind throw IllegalStateException instead of silently
   * nulling fields again.
   */
  @Override
  public void unbind() {
    CreateVideoClipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.backButton = null;
    target.chrono = null;
    target.progressBar = null;
    target.recordBtn = null;
    target.saveBtn = null;
    target.repeatedBtn = null;
    target.uploadBtn = null;
    target.changeCameraBtn = null;
    target.videoView = null;
    target.videoPickerBtn = null;
    target.playIcon = null;
  }
}

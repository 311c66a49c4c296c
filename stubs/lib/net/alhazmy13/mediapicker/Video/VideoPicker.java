// Stands in for MediaPicker's VideoPicker (net.alhazmy13.mediapicker.Video, not served): picks one
// video file through PickerActivity; the result comes under VIDEO_PICKER_REQUEST_CODE with the path
// in EXTRA_VIDEO_PATH. Mode, directory and debugging mode are accepted and not applied.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;

import net.alhazmy13.mediapicker.PickerActivity;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode {
        GALLERY
    }

    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        MP4
    }

    public static class Builder {
        private final Activity activity;
        private Extension extension = Extension.MP4;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean enable) {
            return this;
        }

        public void build() {
            PickerActivity.pick(activity, "video/*", "." + extension.name().toLowerCase(),
                    EXTRA_VIDEO_PATH, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}

// Stands in for MediaPicker's ImagePicker (net.alhazmy13.mediapicker.Image, not served): picks one
// image file through PickerActivity; the result comes under IMAGE_PICKER_REQUEST_CODE with the path
// in EXTRA_IMAGE_PATH. Scale, compression and mode are accepted and not applied.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;

import net.alhazmy13.mediapicker.PickerActivity;

public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode {
        GALLERY, CAMERA_AND_GALLERY
    }

    public enum ComperesLevel {
        MEDIUM
    }

    public enum Extension {
        JPG
    }

    public static class Builder {
        private final Activity activity;
        private Extension extension = Extension.JPG;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder allowMultipleImages(boolean allow) {
            return this;
        }

        public Builder scale(int width, int height) {
            return this;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public void build() {
            PickerActivity.pick(activity, "image/*", "." + extension.name().toLowerCase(),
                    EXTRA_IMAGE_PATH, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}

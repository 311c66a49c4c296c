// Stands in for MediaPicker's picker screens (net.alhazmy13.mediapicker, not served): the user chooses
// a file through the system's picker (ACTION_GET_CONTENT); it is copied as it is into the cache folder
// and its path goes back to the caller in a one-element list. Camera, scaling and compression are not
// offered. Declared in the app's manifest.
package net.alhazmy13.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class PickerActivity extends Activity {
    /** Starts the picker for a file of the given MIME type; the path comes back under the extra name. */
    public static void pick(Activity activity, String type, String extension, String extra, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class).setType(type)
                .putExtra("extension", extension).putExtra("extra", extra), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(getIntent().getType())
                    .addCategory(Intent.CATEGORY_OPENABLE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), System.currentTimeMillis() + getIntent().getStringExtra("extension"));
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                FileUtils.copyInputStreamToFile(in, file);
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(getIntent().getStringExtra("extra"),
                        new ArrayList<>(Collections.singletonList(file.getPath()))));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}

/*
 * Edits the current user's profile. onCreate binds the views, reads the isNewUser extra and
 * prefills the fields from UserProfile.getCurrent() and MediaCache. Tapping the picture checks
 * camera and storage permissions, then either requests the missing ones or opens ImagePicker; the
 * chosen path returns through onActivityResult into imageUri. Save validates the name, shows a
 * progress dialog and passes the fields plus a Base64 image to ProfileRepository. The repository
 * answers through onSuccess, onFieldError or onError, and each of these dismisses the dialog.
 */
package com.garrilor.cheerapplife.view.profile;

import app.sync.MediaCache;
import app.util.DateFormatter;
import app.util.DialogHelper;
import app.util.ImageUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.ProfileRepository;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.utils.DatePickerFragment;
import com.garrilor.cheerapplife.view.main.MainActivity;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditUserProfileActivity extends AppCompatActivity implements ProfileRepository.Listener, DatePickerFragment.DateSelectListener {

    @BindView(R.id.profile_image)
    ImageView profileImage;
    @BindView(R.id.profile_username_layout)
    TextInputLayout usernameLayout;
    @BindView(R.id.profile_username_editText)
    TextInputEditText usernameTxt;
    @BindView(R.id.profile_bio_editText)
    TextInputEditText bioTxt;
    @BindView(R.id.profile_bio_layout)
    TextInputLayout bioLayout;
    @BindView(R.id.profile_birth_date_title)
    TextView txtBirthDateTitle;
    @BindView(R.id.profile_birth_date_layout)
    ConstraintLayout birthDateLayout;
    @BindView(R.id.profile_birth_date_textView)
    TextView birthDateTxt;
    @BindView(R.id.profile_cancel_btn)
    Button cancelBtn;
    @BindView(R.id.profile_save_btn)
    Button saveBtn;

    /**
     * Never null once onCreate has run, because populateFields always calls onDateSelected, so
     * uploadProfile can format it.
     */
    private Date birthDate;
    /**
     * Stays false when the intent has no extras or no "isNewUser" key; only onSuccess reads it.
     */
    private boolean isNewUser;

    /**
     * Null until the picker returns an image; while it is null, save sends no image.
     */
    private Uri imageUri;

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against, to tell
     * these replies apart from others.
     */
    private static final int IMAGE_MEDIA_PICKER_REQUEST = ImagePicker.IMAGE_PICKER_REQUEST_CODE;
    private static final int IMAGE_PERMISSION_CODE = 7070;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);

        ButterKnife.bind(this);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            isNewUser = extras.getBoolean("isNewUser");
        }

        populateFields();

        birthDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthDate();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the picker is handled, so a cancel leaves imageUri and the shown
        // picture as they were. The first path in "EXTRA_IMAGE_PATH" becomes a file URI, and each
        // new pick replaces the previous one.
        if (requestCode == IMAGE_MEDIA_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            List<String> mPaths = data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH);
            imageUri = Uri.fromFile(new File(mPaths.get(0)));
            profileImage.setImageURI(imageUri);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Re-reads the current grants instead of grantResults. A granted camera allows camera and
        // gallery, otherwise gallery only, and the picker opens only if storage is granted; a
        // denied storage permission shows a toast instead. The builder settings match pickImage
        // except for the mode.
        if (requestCode == IMAGE_PERMISSION_CODE) {
            ImagePicker.Builder imagePicker = new ImagePicker.Builder(this)
                    .allowMultipleImages(false)
                    .scale(100, 100)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .extension(ImagePicker.Extension.JPG);

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                imagePicker.mode(ImagePicker.Mode.CAMERA_AND_GALLERY);
            } else {
                imagePicker.mode(ImagePicker.Mode.GALLERY);
            }

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                imagePicker.build();
            } else {
                Toast.makeText(this, getString(R.string.user_profile_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The current birthDate is passed to DatePickerFragment; this activity is its
     * DateSelectListener, and onDateSelected applies the chosen date.
     */
    private void pickBirthDate() {
        DatePickerFragment.newInstance(birthDate).show(getSupportFragmentManager(), "");
    }

    /**
     * Only the username is required. TextUtils.isEmpty treats null and "" alike, and either one
     * sets an error on the layout and sends nothing; an empty bio is accepted.
     */
    private void attemptSave() {
        if (TextUtils.isEmpty(usernameTxt.getText())) {
            usernameLayout.setError(getString(R.string.user_profile_error_fill_fields));
        } else {
            uploadProfile();
        }
    }

    /**
     * The username box is filled from getLastName and the bio box from getLocale, with null
     * becoming an empty string. The date comes from getCreatedAt, or today when that is null. The
     * picture is requested from MediaCache by image token, and a failure leaves the current image
     * unchanged.
     */
    private void populateFields() {
        UserProfile currentUser = UserProfile.getCurrent();

        if (currentUser.getLastName() != null) {
            usernameTxt.setText(currentUser.getLastName());
        } else {
            usernameTxt.setText("");
        }

        if (currentUser.getLocale() != null) {
            bioTxt.setText(currentUser.getLocale());
        } else {
            bioTxt.setText("");
        }

        if (currentUser.getCreatedAt() != null) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(currentUser.getCreatedAt());
            // Routing through onDateSelected keeps birthDate and the shown label in step.
            onDateSelected(calendar);
        } else {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            onDateSelected(calendar);
        }

        String imageToken = currentUser.getToken();
        MediaCache.getInstance().requestFile(imageToken, new MediaCache.DownloadListener() {
            @Override
            public void onSuccess(String token, Uri uri) {
                profileImage.setImageURI(uri);
            }

            @Override
            public void onFailure(String token) {
            }
        });

    }

    /**
     * Shows the progress dialog before any image work. If an image was picked, it is decoded
     * through the content resolver and Base64-encoded with ImageUtils. An IOException is only
     * logged, so the update still goes out with a null image and the text changes are kept.
     */
    private void uploadProfile() {
        ProfileRepository repo = new ProfileRepository(this);
        String username = usernameTxt.getText().toString();
        String realBirthDate = DateFormatter.formatDate(birthDate);
        String bio = bioTxt.getText().toString();
        DialogHelper.showProgressDialog(EditUserProfileActivity.this, getString(R.string.user_profile_upload_progress_message));
        String base64Image = null;

        if (imageUri != null) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                base64Image = ImageUtils.encodeToBase64(bitmap, -1);

            } catch (IOException e) {
                Logger.getLogger("Test").log(Level.INFO, "ERROR EDIT USER!", e);
            }
        }

        repo.updateProfile(username, bio, realBirthDate, base64Image);
    }

    /**
     * Collects camera and storage permissions not yet granted. With none missing, the picker opens
     * at once in camera-and-gallery mode; otherwise all missing ones are requested together under
     * IMAGE_PERMISSION_CODE. For example, a granted camera with storage denied requests storage
     * only.
     */
    private void pickImage() {
        List<String> permissionsNeeded = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.isEmpty()) {
            ImagePicker.Builder imagePicker = new ImagePicker.Builder(this)
                    .allowMultipleImages(false)
                    .scale(100, 100)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .extension(ImagePicker.Extension.JPG);

            imagePicker.build();
        } else {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), IMAGE_PERMISSION_CODE);
        }

    }

    /**
     * Stores the date and writes the label as day, the literal "de", month name and year, with the
     * month name taken from the device's default locale.
     */
    @Override
    public void onDateSelected(GregorianCalendar date) {
        birthDate = date.getTime();
        String monthName = date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int day = date.get(Calendar.DAY_OF_MONTH);
        int year = date.get(Calendar.YEAR);

        birthDateTxt.setText(String.format("%s de %s %s", day, monthName, year));
    }

    /**
     * For a new user, CLEAR_TASK with NEW_TASK makes MainActivity the only activity in the task,
     * so back cannot return to this form. Otherwise RESULT_OK is set and this screen finishes.
     */
    @Override
    public void onSuccess() {
        if (isNewUser) {
            DialogHelper.dismissProgressDialog();

            Intent goToMain = new Intent(this, MainActivity.class);
            goToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMain);

        } else {
            DialogHelper.dismissProgressDialog();
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * "username" and "description" errors land on the username and bio layouts; any other field
     * name goes to an error dialog.
     */
    @Override
    public void onFieldError(String field, String error) {
        DialogHelper.dismissProgressDialog();

        switch (field) {
            case "username":
                usernameLayout.setError(error);
                break;
            case "description":
                bioLayout.setError(error);
                break;
            default:
                DialogHelper.showErrorDialog(EditUserProfileActivity.this, error);
                break;
        }
    }

    @Override
    public void onError(String error) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(EditUserProfileActivity.this, error);
    }
}

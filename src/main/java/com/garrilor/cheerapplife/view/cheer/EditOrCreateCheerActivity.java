/*
 * Edits an existing cheer, or creates a new one that may be prefilled from an event. onCreate
 * reads the extras, populateForm picks one of three modes and fills in the fields, date and cover,
 * and setupListeners wires the buttons. A cover comes either from the image picker, after a
 * permission round trip through onRequestPermissionsResult, or from MediaCache through onSuccess;
 * setCover keeps it encoded in coverImagePath. Begin and Save check the title, then hand the
 * fields to a VideoCheerSaver, whose callbacks onSaved, onFieldError and onError close the form or
 * mark its errors. A confirmed deletion ends the screen with RESULT_CANCELED.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sync.MediaCache;
import app.util.DialogHelper;
import app.util.ImageUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.videocheer.VideoCheerSaver;
import com.garrilor.cheerapplife.utils.DatePickerFragment;
import com.garrilor.cheerapplife.view.cheer.video.DeleteCheerActivity;

import io.realm.Realm;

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

public class EditOrCreateCheerActivity extends AppCompatActivity implements MediaCache.DownloadListener, VideoCheerSaver.SaveCallback, DatePickerFragment.DateSelectListener {

    @BindView(R.id.create_cheer_back_button)
    ImageButton backBtn;
    @BindView(R.id.create_cheer_info)
    TextView subtitle;
    @BindView(R.id.create_cheer_limit_date)
    ConstraintLayout limitDateLayout;
    @BindView(R.id.create_cheer_title_editText)
    TextInputEditText titleEditText;
    @BindView(R.id.create_cheer_form_title_layout)
    TextInputLayout titleLayout;
    @BindView(R.id.create_cheer_form_description_layout)
    TextInputLayout descriptionLayout;
    @BindView(R.id.create_cheer_description_editText)
    TextInputEditText descriptionEditText;
    @BindView(R.id.create_cheer_date_txv)
    TextView limitDateText;
    @BindView(R.id.create_cheer_begin_btn)
    Button beginBtn;
    @BindView(R.id.create_cheer_cancel_btn)
    Button cancelBtn;
    @BindView(R.id.create_cheer_save_btn)
    Button saveBtn;
    @BindView(R.id.create_cheer_title)
    TextView titleText;
    @BindView(R.id.create_cheer_cover)
    ImageView coverImage;
    @BindView(R.id.main_cheer_delete_btn)
    ImageButton deleteBtn;

    /**
     * Set only by onDateSelected, which every branch of populateForm calls. It is the picker's
     * starting date and the deadline sent on save.
     */
    private Date limitDate;
    /**
     * Bundle.getInt returns 0 when the extra is absent, and only values above zero load a cheer.
     */
    private int cheerId;
    private String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Non-null only in edit mode; populateForm, updateCheer and onSuccess depend on it.
     */
    private VideoCheer cheer;
    /**
     * Base64 text of the current cover, or null until setCover decodes a picture.
     */
    private String coverImagePath;
    /**
     * Event found through the "eventKey" extra. When it is set, onSaved links the saved cheer back
     * to it.
     */
    private Event draft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_or_create_cheer);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Without extras, cheer and draft both stay null and the form opens blank for a new cheer.
        if (extras != null) {
            cheerId = extras.getInt("cheerKey");
            if (cheerId > 0) cheer = VideoCheer.findById(cheerId);

            // Both extras may be present; populateForm then uses edit mode because it tests cheer
            // first.
            String eventGuid = extras.getString("eventKey");
            if (eventGuid != null) {
                draft = Event.findByGuid(eventGuid);
            }
        }

        populateForm();
        setupListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // image picked as new cover
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {

            // Multiple selection is turned off in both picker builders, so only the first path is
            // used.
            ArrayList<String> paths = data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH);
            setCover(Uri.fromFile(new File(paths.get(0))));

        // cheer was deleted
        } else if (requestCode == 7001 && resultCode == RESULT_OK) {
            // The edit button in MainCheerActivity opens this screen with request 7000, and that
            // screen closes itself when it gets RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Shows the picture as the cover and keeps it, encoded, for the request that saves the cheer. */
    private void setCover(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            // If decoding fails, the preview and coverImagePath both keep the earlier cover, so the
            // save sends the cover that is shown.
            coverImagePath = ImageUtils.encodeToBase64(bitmap, -1);
            coverImage.setImageURI(uri);
        } catch (IOException e) {
            // The failure is only logged; the user sees no message.
            Logger.getLogger("TEST").log(Level.WARNING, "ERROR", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 7070, sent by pickCoverImage, is handled. The grant array is ignored and
        // both permissions are checked again: camera picks CAMERA_AND_GALLERY or GALLERY, and
        // storage decides whether the picker opens at all. For example, camera denied with storage
        // granted opens the gallery only, while storage denied shows a toast.
        switch (requestCode) {

            case 7070:
                ImagePicker.Builder builder = new ImagePicker.Builder(this)
                        .allowMultipleImages(false)
                        .scale(100, 100)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .extension(ImagePicker.Extension.JPG);

                int cameraPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                if (cameraPermissionResult == PackageManager.PERMISSION_GRANTED) {
                    builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY);
                } else {
                    builder.mode(ImagePicker.Mode.GALLERY);
                }

                int storagePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), storagePermission);
                if (storagePermissionResult == PackageManager.PERMISSION_GRANTED) {
                    builder.build();
                } else {
                    Toast.makeText(this, getString(R.string.user_profile_permission_denied), Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * The dialog starts at the current limitDate, and the user's choice comes back through
     * onDateSelected.
     */
    private void showLimitDatePicker() {
        DatePickerFragment picker = DatePickerFragment.newInstance(limitDate);
        picker.show(this.getSupportFragmentManager(), "");
    }

    /**
     * An existing cheer gets Save, Delete and the edit title. An event draft or a blank form gets
     * Begin and Cancel. Each branch calls onDateSelected, so limitDate is set before any save.
     */
    private void populateForm() {
        if (cheer != null) {
            saveBtn.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            beginBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);

            titleText.setText(getString(R.string.edit_cheer_title));
            titleEditText.setText(cheer.getTitle());
            descriptionEditText.setText(cheer.getDescription());

            GregorianCalendar date = new GregorianCalendar();
            date.setTime(cheer.getDeadline());
            onDateSelected(date);

            // The progress dialog stays up until MediaCache answers through onSuccess or
            // onFailure, and both of them dismiss it.
            DialogHelper.showProgressDialog(this, getString(R.string.user_profile_downloading_profile_image_progress_message));
            MediaCache.getInstance().requestFile(cheer.getCover(), this);
        } else if (draft != null){
            saveBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            beginBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);

            titleEditText.setText(draft.getTitle());
            descriptionEditText.setText(draft.getName());
            // The event's description value is used as a picture location. A local file that
            // exists is decoded at once; otherwise it is fetched through MediaCache and arrives in
            // onSuccess, where it also becomes the cover because cheer is null.
            if (draft.getDescription() != null) {
                File image = new File(draft.getDescription());
                if (image.exists()) {
                    setCover(Uri.fromFile(image));
                } else {
                    MediaCache.getInstance().requestFile(draft.getDescription(), this);
                }
            }

            GregorianCalendar date = new GregorianCalendar();
            date.setTime(draft.getEventDate());
            onDateSelected(date);
        } else {
            saveBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            beginBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);

            GregorianCalendar date = new GregorianCalendar();
            date.setTime(new Date());
            onDateSelected(date);
        }
    }

    private void setupListeners() {

        limitDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLimitDatePicker();
            }
        });

        // Reports RESULT_OK without saving, which makes a caller using request 7000 set its title
        // again.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateTitle()) {
                    createCheer();
                }
            }
        });

        // Finishing without setResult hands the caller RESULT_CANCELED. This button is hidden in
        // edit mode.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateTitle()) {
                    updateCheer();
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete screen answers through request 7001, which is handled in
                // onActivityResult.
                Intent intent = new Intent(getApplicationContext(), DeleteCheerActivity.class);
                intent.putExtra("cheerKey", cheerId);
                startActivityForResult(intent, 7001);
            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCoverImage();
            }
        });

        // Any editor action on the description, such as the keyboard's done key, opens the
        // deadline picker. Returning false lets the default action still run.
        descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                showLimitDatePicker();
                return false;
            }
        });
    }

    /**
     * Collects the missing camera and storage permissions. If none are missing, the picker opens
     * at once with camera and gallery; otherwise only the missing ones are requested with code
     * 7070, and onRequestPermissionsResult decides. For example, camera granted with storage
     * missing requests storage only.
     */
    private void pickCoverImage() {
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(), storagePermission) != PackageManager.PERMISSION_GRANTED) {
            // Same permission as the storagePermission field.
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.isEmpty()) {
            new ImagePicker.Builder(this)
                    .allowMultipleImages(false)
                    .scale(100, 100)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .extension(ImagePicker.Extension.JPG)
                    .build();
        } else {
            String[] missing = permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(this, missing, 7070);
        }
    }

    /**
     * Only the title is checked here: null or empty text fails. Other problems come back from the
     * saver through onFieldError.
     */
    private boolean validateTitle() {
        boolean valid = true;

        if (TextUtils.isEmpty(titleEditText.getText())) {
            titleLayout.setError(getString(R.string.create_cheer_error_title_field));
            valid = false;
        }

        return valid;
    }

    /**
     * The progress dialog opened here is dismissed by whichever saver callback runs.
     */
    private void createCheer() {
        DialogHelper.showProgressDialog(this, getString(R.string.create_cheer_request));
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        VideoCheerSaver saver = new VideoCheerSaver(this);
        // coverImagePath is null unless a cover was picked, or taken from the event, and decoded.
        saver.create(title, description, limitDate, coverImagePath);
    }

    /**
     * Save is visible only when cheer is non-null. coverImagePath stays null unless a new cover
     * was picked, because onSuccess only displays the stored cover in edit mode.
     */
    private void updateCheer() {
        DialogHelper.showProgressDialog(this, getString(R.string.edit_cheer_request));
        String title = titleEditText.getText().toString();
        String description = descriptionEditText.getText().toString();
        VideoCheerSaver saver = new VideoCheerSaver(this);
        saver.update(cheer, title, description, limitDate, coverImagePath);
    }

    /**
     * Stores the date and shows the day, the month's long name in the default locale and the year,
     * with the fixed word "de" after the day. For example, day 3 of a month named June shows as "3
     * de June" followed by the year.
     */
    @Override
    public void onDateSelected(GregorianCalendar date) {
        limitDate = date.getTime();
        String month = date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int day = date.get(Calendar.DATE);
        int year = date.get(Calendar.YEAR);
        String dateString = String.format("%d de %s %d", day, month, year);
        limitDateText.setText(dateString);
    }

    /**
     * The link to the event is written inside a transaction on the default Realm instance, which
     * is closed afterwards. A new cheer then opens its main screen by id, while an update returns
     * RESULT_OK; both cases finish this screen.
     */
    @Override
    public void onSaved(VideoCheer cheer, boolean isNew) {
        if (draft != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            draft.setVideoCheer(cheer);
            realm.commitTransaction();
            realm.close();
        }

        DialogHelper.dismissProgressDialog();
        if (isNew) {
            Intent intent = new Intent(this, MainCheerActivity.class);
            intent.putExtra("cheerKey", cheer.getCheerId());
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Routes the saver's field key: title and description messages go under their inputs, and
     * deadline messages go to a dialog. Any other key only closes the progress dialog, and its
     * message is not shown.
     */
    @Override
    public void onFieldError(String field, String message) {
        DialogHelper.dismissProgressDialog();

        switch (field) {
            case "title":
                titleLayout.setError(message);
                break;
            case "description":
                descriptionLayout.setError(message);
                break;
            case "deadline":
                DialogHelper.showErrorDialog(this, message);
                break;
        }
    }

    @Override
    public void onError(String message) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, message);
    }

    @Override
    public void onSuccess(String url, Uri uri) {
        DialogHelper.dismissProgressDialog();
        // A cheer's stored cover is only shown; an event's picture becomes the new cheer's cover.
        if (cheer == null) {
            setCover(uri);
        } else {
            coverImage.setImageURI(uri);
        }
    }

    /**
     * A failed download leaves the preview and coverImagePath as they were.
     */
    @Override
    public void onFailure(String url) {
        DialogHelper.dismissProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK like the back button; RESULT_CANCELED means the cheer was deleted.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

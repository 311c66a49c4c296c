/*
 * A screen that either creates a new event or edits the one whose GUID arrives in the
 * "eventGuidKey" intent extra. With no such event, it shows the birthday/event tabs and today's
 * date. Otherwise it fills the fields from the stored event and loads its cover image from a local
 * file or through MediaCache. The tab, date-picker, image-picker and permission callbacks each
 * write into the fields eventType, date or imagePath, and saveEvent reads all three. saveEvent
 * then calls Event.create or Event.update and returns a created flag plus the event GUID before
 * finishing.
 */
package com.garrilor.cheerapplife.view.event;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.sync.MediaCache;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.utils.DatePickerFragment;
import com.garrilor.cheerapplife.utils.view.TabItem;
import com.garrilor.cheerapplife.utils.view.TabView;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class EventDetailActivity extends AppCompatActivity
        implements MediaCache.DownloadListener, DatePickerFragment.DateSelectListener, TabView.TabSelectListener {
    @BindView(R.id.event_detail_tab)
    TabView tabView;
    @BindView(R.id.event_detail_image)
    ImageView coverImage;
    @BindView(R.id.event_detail_event_title_editText)
    TextInputEditText title;
    @BindView(R.id.event_detail_description_editText)
    TextInputEditText description;
    @BindView(R.id.event_detail_date_title)
    TextView dateTitle;
    @BindView(R.id.event_detail_date_layout)
    ConstraintLayout dateLayout;
    @BindView(R.id.event_detail_date_textView)
    TextView dateTxt;
    @BindView(R.id.event_detail_swich)
    Switch repeatedSwich;
    @BindView(R.id.event_detail_cancel_btn)
    Button cancelBtn;
    @BindView(R.id.event_detail_save_btn)
    Button saveBtn;
    @BindView(R.id.event_detail_title)
    TextView screenTitle;

    /**
     * The two tabs are compared by identity in onTabSelected. They are only assigned by setupTabs,
     * which runs just in create mode, so they stay null while editing.
     */
    private TabItem birthdayTab;
    private TabItem eventTab;

    /**
     * Assigned only in onTabSelected and passed to Event.create, so it stays null if no tab
     * selection is reported before saving.
     */
    private Event.EventType eventType;

    /**
     * Written by every onDateSelected call, including the one at startup. It is the starting date
     * for the picker and the date stored on save.
     */
    private Date date;

    /**
     * Stays null until an image is picked in onActivityResult. When editing without picking a new
     * image, null is what Event.update receives.
     */
    private String imagePath;

    /**
     * Null means create mode. saveEvent replaces it with the value returned by Event.create or
     * Event.update.
     */
    private Event event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // Binding must follow setContentView so the @BindView fields are non-null before the code
        // below touches them.
        ButterKnife.bind(this);

        // Check if there are extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is absent, getString yields null and the lookup decides the mode from
            // that.
            this.event = Event.findByGuid(extras.getString("eventGuidKey"));
        }

        if (this.event == null) {
            // New event
            setupTabs();
            // Starting a new event from the current moment; routing through onDateSelected sets
            // both the date field and the label.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            this.onDateSelected(calendar);
        } else {
            // From event
            if (this.event.getDescription() != null) {
                // The value from getDescription is treated as a path to the cover image file.
                File imgFile = new File(this.event.getDescription());
                if (imgFile.exists()) {
                    Uri imageUri = Uri.fromFile(imgFile);
                    // A local file is shown at once without going through MediaCache.
                    this.coverImage.setImageURI(imageUri);
                } else {
                    // The file is absent locally, so it is fetched through MediaCache; the result
                    // arrives later in onSuccess or onFailure.
                    MediaCache.getInstance().requestFile(this.event.getDescription(), this);
                }
            }

            this.title.setText(this.event.getTitle());
            // The event's name, not its description, fills the description field.
            this.description.setText(this.event.getName());

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(this.event.getEventDate());
            // The same callback as the picker, so the stored event date fills both the field and
            // the label.
            this.onDateSelected(calendar);

            this.repeatedSwich.setChecked(this.event.isRepeated());

            // Only edit mode relabels the save button and screen title; create mode keeps the
            // layout's text.
            this.saveBtn.setText(getString(R.string.save));
            this.screenTitle.setText(getString(R.string.events_detail_edit_title));
        }

        // Listeners
        this.dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        this.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCoverImage();
            }
        });

        this.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving stops here when the title is empty; validateTitle has already shown the
                // error on the field.
                if (!validateTitle()) {
                    return;
                }
                saveEvent();
            }
        });

        this.description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action on the description field opens the date picker. Returning
                // false leaves the action unconsumed, so default handling still runs.
                openDatePicker();
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check for the request code of the image picker
        switch (requestCode) {
            case ImagePicker.IMAGE_PICKER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker is built with allowMultipleImages(false), so only the first path
                    // is read.
                    ArrayList<String> array = data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH);
                    this.imagePath = array.get(0);
                    File imgFile = new File(imagePath);
                    Uri imageUri = Uri.fromFile(imgFile);
                    this.coverImage.setImageURI(imageUri);
                }
                break;
        }
    }

    //region TabSelectListener
    @Override
    public void onTabSelected(TabItem tabItem) {
        // Identity comparison against the tabs made in setupTabs. Any other item changes nothing.
        if (tabItem == birthdayTab) {
            this.dateTitle.setText(getString(R.string.events_detail_birth_date));
            this.eventType = Event.EventType.BIRTHDAY;
        } else if (tabItem == eventTab) {
            this.dateTitle.setText(getString(R.string.events_detail_event_date));
            this.eventType = Event.EventType.EVENT;
        }
    }
    //endregion

    //region DateSelectListener
    @Override
    public void onDateSelected(GregorianCalendar calendar) {
        // Only the time value is kept; the calendar itself is not stored.
        this.date = calendar.getTime();

        // Localized month name
        String monthDisplay = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        // For day 5, a month whose long name is M, and year Y, the label reads "5 de M Y". The
        // month name follows the device locale.
        this.dateTxt.setText(String.format("%s de %s %s",
                dayOfMonth,
                monthDisplay,
                year));
    }
    //endregion

    //region MediaCache.DownloadListener
    @Override
    public void onSuccess(String mediaKey, Uri localUri) {
        // mediaKey is ignored because this screen only ever requests the one cover image.
        this.coverImage.setImageURI(localUri);
    }

    @Override
    public void onFailure(String mediaKey) {
        // A failed download falls back to the default drawable instead of leaving the view empty.
        this.coverImage.setImageResource(R.drawable.ic_default_profile);
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 7777 is the request code pickCoverImage passes to requestPermissions.
        switch (requestCode) {
            case 7777:
                // grantResults is not read; the current permissions are checked again instead.
                ImagePicker.Builder builder = new ImagePicker.Builder(this)
                        .allowMultipleImages(false)
                        .scale(100, 100)
                        .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                        .extension(ImagePicker.Extension.JPG);

                // Camera granted gives camera plus gallery, otherwise gallery only.
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // We have the camera permission
                    builder.mode(ImagePicker.Mode.CAMERA_AND_GALLERY);
                } else {
                    builder.mode(ImagePicker.Mode.GALLERY);
                }

                // Without storage permission the picker is never opened and only a toast is shown.
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // We have the storage permission
                    builder.build();
                } else {
                    Toast.makeText(this, getString(R.string.user_profile_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //region Private methods
    private void openDatePicker() {
        // The picker opens at the currently stored date and reports back through onDateSelected.
        DatePickerFragment.newInstance(this.date).show(getSupportFragmentManager(), "");
    }

    private void setupTabs() {
        this.tabView.addListener(this);
        this.birthdayTab = new TabItem(this, R.drawable.ic_cake_red, R.string.events_detail_birthday);
        this.eventTab = new TabItem(this, R.drawable.ic_calendar_selector, R.string.events_detail_event);
        List<TabItem> tabs = Arrays.asList(this.birthdayTab, this.eventTab);
        // Tab order in the list is birthday first, then event.
        this.tabView.setItems(tabs);
    }

    private boolean validateTitle() {
        // TextUtils.isEmpty is true for null or zero length, so a title made only of spaces
        // passes.
        if (TextUtils.isEmpty(this.title.getText())) {
            this.title.setError(getString(R.string.event_detail_error));
            return false;
        }

        return true;
    }

    private void pickCoverImage() {
        // Collects only the permissions not yet granted, so the request asks for no more than is
        // missing.
        List<String> permissionsNeeded = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.isEmpty()) {
            // With every permission already granted, the picker opens directly and its result
            // arrives in onActivityResult.
            new ImagePicker.Builder(this)
                    .allowMultipleImages(false)
                    .scale(100, 100)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .extension(ImagePicker.Extension.JPG)
                    .build();
        } else {
            // We don't have permissions
            String[] asArray = new String[permissionsNeeded.size()];
            asArray = permissionsNeeded.toArray(asArray);
            // The answer comes back in onRequestPermissionsResult under this same code.
            ActivityCompat.requestPermissions(this, asArray,
                    7777);
        }

    }

    private void saveEvent() {
        Intent intent = new Intent();

        String titleString = this.title.getText().toString();
        String descString = this.description.getText().toString();

        if (this.event == null) {
            // Create the new event
            this.event = Event.create(titleString, descString, this.eventType, this.date, this.repeatedSwich.isChecked(), -1, this.imagePath);
            intent.putExtra("eventCreatedKey", true);
        } else {
            //Update the event
            this.event = Event.update(this.event, titleString, descString, this.date, this.repeatedSwich.isChecked(), this.imagePath);
            intent.putExtra("eventCreatedKey", false);
        }

        // The GUID is wrapped in a one-element array because EventsListActivity reads it with
        // getStringArrayExtra and loops over it.
        intent.putExtra("eventGuidKey", new String[] { this.event.getEventGuid() } );

        // The result must be set before finish for the caller to receive it.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }
    //endregion
}

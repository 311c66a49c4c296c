/*
 * Lists users found by a typed query and marks which ones are already added, in one of two modes
 * chosen by whether a cheer was found in onCreate. search shows a loading dialog and hands the
 * query to UserSearch, whose onResults replaces the results list that the adapter reads; each row
 * asks isAdded for its icon and sends taps to onUserClick. The cheer field, the results list and
 * createdGuids are shared by the activity and its inner adapter and holder, and cheer must be
 * settled in onCreate before any of them is used. Invitations report back through onInvited or
 * onError, and both dismiss the dialog that the tap opened.
 */
package com.garrilor.cheerapplife.view.searchuser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.UserSearch;
import com.garrilor.cheerapplife.invitation.InvitationCreator;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.Event;
import com.garrilor.cheerapplife.model.VideoCheer;

import app.sync.MediaCache;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users by username. Opened through createIntent, a tapped user is invited to that cheer.
 * Opened without a cheer (events list), a tapped user's birthday is added to the calendar, or
 * removed if it is there; leaving returns RESULT_OK with "eventCreatedKey" true and the guids of
 * the birthdays added under "eventGuidKey".
 */
public class AddSearchUserActivity extends AppCompatActivity implements UserSearch.Listener, InvitationCreator.InviteCallback {

    /**
     * Stays null when the intent has no "videoCheer" extra; while null, every branch below works
     * in birthday mode.
     */
    private VideoCheer cheer;
    /**
     * Replaced as a whole by each onResults. It starts empty rather than null so the adapter shows
     * zero rows before the first search.
     */
    private List<UserSearch.SearchResult> results = new ArrayList<>();
    /**
     * Guids of birthdays created during this visit. Removing a guid that is not in the list leaves
     * it unchanged, so deleting a birthday made on an earlier visit does not touch this list.
     */
    private ArrayList<String> createdGuids = new ArrayList<>();
    private UserAdapter adapter = new UserAdapter();
    private EditText searchEditText;

    /**
     * Only the cheer's id travels in the intent; onCreate looks the cheer up again with
     * VideoCheer.findById.
     */
    public static Intent createIntent(Context context, VideoCheer videoCheer) {
        Intent intent = new Intent(context, AddSearchUserActivity.class);
        intent.putExtra("videoCheer", videoCheer.getCheerId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_search_user);

        // Without the extra, cheer stays null, and the title, the search scope, the row icons and
        // the click handling all take their birthday-mode branch.
        if (getIntent().hasExtra("videoCheer")) {
            cheer = VideoCheer.findById(getIntent().getIntExtra("videoCheer", 0));
        }
        ((TextView) findViewById(R.id.add_search_user_title)).setText(cheer != null ?
                R.string.add_search_user_invite_title : R.string.add_search_user_events_title);

        RecyclerView recyclerView = findViewById(R.id.add_search_user_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        searchEditText = findViewById(R.id.add_search_user_editText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs only on the keyboard's search action. Returning false still
                // leaves the action to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) search();
                return false;
            }
        });
        findViewById(R.id.add_search_user_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.add_search_user_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Only birthday mode sets a result. Overriding finish means the back arrow and the system
        // Back button both report the guids. In invite mode the caller gets Android's default,
        // RESULT_CANCELED.
        if (cheer == null) {
            // The events list adds a row for each birthday made here.
            Intent data = new Intent();
            data.putExtra("eventCreatedKey", true);
            // eventCreatedKey is true even when the array is empty, for example after a user is
            // added and then removed again.
            data.putExtra("eventGuidKey", createdGuids.toArray(new String[0]));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /**
     * The dialog stays up until onResults or onError dismisses it.
     */
    private void search() {
        DialogHelper.showLoadingDialog(this);
        // Invitations may go to any public user; birthdays are taken from the user's contacts.
        new UserSearch(this).search(searchEditText.getText().toString(), cheer != null);
    }

    /**
     * In invite mode a user counts as added once a CheerRequest ties them to this cheer's guid; in
     * birthday mode, once any Event exists for their user id. The row icon and onUserClick both
     * rely on this check.
     */
    private boolean isAdded(UserSearch.SearchResult user) {
        if (cheer != null) {
            return CheerRequest.findByVideoCheerGuidAndUser(user.getUserId(), cheer.getGuid()) != null;
        }
        return Event.findByUserId(user.getUserId()) != null;
    }

    /**
     * Invite mode never undoes anything: tapping an already-invited user does nothing, and no
     * dialog is shown.
     */
    private void onUserClick(UserSearch.SearchResult user) {
        if (cheer != null) {
            // Each user is invited once.
            if (!isAdded(user)) {
                DialogHelper.showLoadingDialog(this);
                new InvitationCreator(this).invite(cheer, user);
            }
            return;
        }
        // Birthday mode toggles. The first tap creates the birthday and records its guid, and a
        // second tap deletes it and drops the guid, so two taps leave createdGuids as it was.
        Event event = Event.findByUserId(user.getUserId());
        if (event == null) {
            createdGuids.add(Event.createBirthday(user).getEventGuid());
        } else {
            createdGuids.remove(event.getEventGuid());
            Event.deleteByUserId(user.getUserId());
        }
        // Redraws every row so the tapped row's icon follows the new isAdded answer. In invite
        // mode this redraw waits for onInvited.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResults(List<UserSearch.SearchResult> results) {
        DialogHelper.dismissProgressDialog();
        // The reference is replaced, not merged, so an empty reply empties the list.
        this.results = results;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvited() {
        DialogHelper.dismissProgressDialog();
        // Rows are redrawn so that isAdded is asked again and the invited user's icon can switch.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errorMessage) {
        // Search failures and invitation failures both end here; the list keeps its current rows.
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, errorMessage);
    }

    /**
     * Reads the activity's results field on every call, so notifyDataSetChanged after a
     * replacement is enough to show the new rows.
     */
    class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_usermodel, parent, false));
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            holder.bind(results.get(position));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * The holder is also the download listener for its own row's picture, so a download that
     * finishes later reports back to the row that asked for it.
     */
    class UserViewHolder extends RecyclerView.ViewHolder implements MediaCache.DownloadListener {
        private TextView nameTxv;
        private TextView userNameTxv;
        private ImageView profileImage;
        private ImageView addedIcon;
        private String imageUrl;

        UserViewHolder(View itemView) {
            super(itemView);
            nameTxv = itemView.findViewById(R.id.add_app_user_cell_name);
            userNameTxv = itemView.findViewById(R.id.add_app_user_cell_user_name);
            profileImage = itemView.findViewById(R.id.add_app_user_cell_image_profile);
            addedIcon = itemView.findViewById(R.id.add_app_user_cell_is_invited);
        }

        void bind(final UserSearch.SearchResult user) {
            // The default picture goes in first so a recycled row never shows the previous user's
            // photo while the new one loads.
            profileImage.setImageResource(R.drawable.ic_default_profile);
            // Stored before the request so onSuccess can compare the finished key with the user
            // this row shows now.
            imageUrl = user.getImage();
            // A file already in the cache calls onSuccess before this returns, so the picture can
            // be set during bind itself.
            MediaCache.getInstance().requestFile(imageUrl, this);
            nameTxv.setText(user.getFirstName());
            userNameTxv.setText(user.getUsername());
            addedIcon.setImageResource(isAdded(user) ? R.drawable.theme_cheer_music_btn_check : R.drawable.theme_cheer_music_btn_plus);
            // A fresh listener on each bind captures this row's current user, so a reused view
            // never acts on the user it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserClick(user);
                }
            });
        }

        @Override
        public void onSuccess(String key, Uri uri) {
            // A recycled row ignores the image of the user it showed before.
            if (key.equals(imageUrl)) {
                profileImage.setImageURI(uri);
            }
        }

        /**
         * A failed download leaves the default picture set in bind.
         */
        @Override
        public void onFailure(String key) {
        }
    }
}

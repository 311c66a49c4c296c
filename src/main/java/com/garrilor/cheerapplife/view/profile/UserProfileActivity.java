/*
 * Shows a user profile: the signed-in user's own profile when the "userId" extra matches
 * UserProfile.getCurrent(), otherwise another stored User. onCreate reads the id, then
 * populateProfile fills the header, picks which cheers the list shows and hides the controls that
 * don't apply, and bindClickListeners wires the buttons. Editing and blocking both come back
 * through onActivityResult, told apart by the two request codes. MediaCache and UserBlocker report
 * back through the listener methods at the end: the download callbacks set the avatar, and the
 * block callbacks close the loading dialog and refresh the lock icon.
 */
package com.garrilor.cheerapplife.view.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.UserBlocker;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.view.cheer.EditOrCreateCheerActivity;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.SplashCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.FinalCheerActivity;
import com.garrilor.cheerapplife.view.cheer.inapppurchase.InAppPurchaseActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationActivity;
import com.garrilor.cheerapplife.view.main.CheerListAdapter;
import com.garrilor.cheerapplife.view.main.MainActivity;
import com.garrilor.cheerapplife.view.splash.BlockUserSplash;

import app.sync.MediaCache;
import app.util.DialogHelper;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UserProfileActivity extends android.support.v7.app.AppCompatActivity implements MediaCache.DownloadListener,
        UserBlocker.Listener, CheerListAdapter.OnCheerClickListener {
    /**
     * The two request codes must differ, since onActivityResult uses them to tell an edit result
     * from a block confirmation.
     */
    private static final int EDIT_USER_PROFILE_REQUEST = 7004;
    private static final int BLOCK_PROFILE_REQUEST = 7005;

    private int userId;


    @BindView(R.id.activity_user_profile_conf_button)
    ImageButton confButton;

    @BindView(R.id.activity_user_profile_edit_button)
    ImageButton editButton;

    @BindView(R.id.activity_user_profile_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.activity_user_profile_username_txv)
    TextView usernameTxv;

    @BindView(R.id.activity_user_profile_info_txv)
    TextView descriptionTxv;

    @BindView(R.id.activity_user_profile_date)
    TextView birthTxv;

    @BindView(R.id.activity_user_profile_minutes)
    TextView minutesTxv;

    @BindView(R.id.activity_user_profile_extra_time)
    TextView extraTimeTxv;

    @BindView(R.id.activity_user_profile_rounded_image)
    ImageView imageView;

    @BindView(R.id.activity_user_profile_videocheers)
    TextView numVideos;

    @BindView(R.id.my_cheers_button)
    LinearLayout myCheers;

    @BindView(R.id.lay_add_new_cheer)
    ImageView addNewCheer;

    @BindView(R.id.activity_user_profile_my_cheers)
    TextView cheersTitle;

    @BindView(R.id.activity_user_profile_bottom_view)
    LinearLayout bottomTab;

    @BindView(R.id.activity_user_profile_back_btn)
    ImageButton backBtn;

    @BindView(R.id.activity_user_profile_block_button)
    ImageButton blockBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Stays -1 only when the intent has no extras at all. With extras but no "userId" key,
        // Bundle.getInt gives 0.
        userId = -1;
        if (extras != null) {
            userId = extras.getInt("userId");
        }
        populateProfile();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed edit refreshes the header. A cancelled one leaves the views as they
        // were.
        if(requestCode == EDIT_USER_PROFILE_REQUEST && resultCode == RESULT_OK){
            UserProfile userProfile = UserProfile.getCurrent();
            usernameTxv.setText(userProfile.getLastName());
            // A stored description equal to the literal text "null" is shown as empty here.
            // populateProfile hides the view for the same case instead, so a real description
            // shows it again.
            if("null".equals(userProfile.getLocale())){
                descriptionTxv.setText("");
            } else {
                descriptionTxv.setText(userProfile.getLocale());
                descriptionTxv.setVisibility(View.VISIBLE);
            }

            // A null date leaves the previous text, unlike populateProfile, which clears it.
            if (userProfile.getCreatedAt() != null){
                setBirthDate(userProfile.getCreatedAt());
            }

            // The avatar is fetched again because the edit may have changed it; the result arrives
            // in onSuccess(String, Uri).
            MediaCache.getInstance().requestFile(userProfile.getToken(), this);
        } else if(requestCode == BLOCK_PROFILE_REQUEST
                && resultCode == RESULT_OK){
            // Closed again by onSuccess() or onError(String) once UserBlocker reports back.
            DialogHelper.showLoadingDialog(this);
            User user = User.findById(userId);
            new UserBlocker(this)
                    .block(user);
        }
    }

    private void populateProfile() {
        CheerListAdapter adapter;
        UserProfile user = UserProfile.getCurrent();
        // The activity acts as both the context and the cheer click listener, so taps on list
        // items reach onCheerClick.
        adapter = new CheerListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Each branch below fills these values, so the shared code after the if can show either
        // profile the same way.
        String username = null, avatarUrl = null, clipsCount = null;
        String description = null;
        Date createdAt = null;
        // The own profile shows the remaining time; other profiles show the block controls instead
        if(userId == user.getUserId()){
             username = user.getLastName();
             description = user.getLocale();
             createdAt = user.getCreatedAt();
             avatarUrl = user.getToken();
             clipsCount = String.valueOf(VideoClip.listByAppUser(userId).size());
            // The timestamp is read as seconds and split into minutes and leftover seconds. For
            // example, 125 becomes 125000 ms, 2 minutes and 125 - 120 = 5 seconds, shown as
            // "02:05". Minutes are not capped at 59, so 3700 gives "61:40".
            long milliseconds = TimeUnit.SECONDS.toMillis(user.getTimestamp());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));

            String mTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            minutesTxv.setText(mTime);
            extraTimeTxv.setVisibility(View.VISIBLE);
            // The own profile filters the list to cheers the user owns; another profile calls
            // showUserCheers with that user's id.
            adapter.setFilter(CheerListAdapter.CheerFilter.OWNER);
            blockBtn.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            User appUser = User.findById(userId);
            username = appUser.getUsername();
            avatarUrl = appUser.getImage();
            description = appUser.getDescription();
            createdAt = appUser.getBirthDate();
            clipsCount = String.valueOf(appUser.getClipsCount());
            adapter.showUserCheers(userId);
            bottomTab.setVisibility(View.GONE);
            addNewCheer.setVisibility(View.GONE);
            confButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            minutesTxv.setVisibility(View.GONE);
            extraTimeTxv.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
            blockBtn.setVisibility(View.VISIBLE);
            // The icon starts from the stored blocked flag; onSuccess() refreshes it after each
            // block or unblock.
            updateBlockIcon(appUser);
        }
        // A stored literal "null" hides the field rather than showing the word.
        if ("null".equals(username)) {
            usernameTxv.setVisibility(View.GONE);
        } else {
            usernameTxv.setText(username);
        }
        if ("null".equals(description)) {
            descriptionTxv.setVisibility(View.GONE);
        } else {
            descriptionTxv.setText(description);
        }
        if (createdAt != null) {
            setBirthDate(createdAt);
        } else {
            birthTxv.setText("");
        }
        numVideos.setText(clipsCount);
        // Checked right after the filter is set, so the title hides when the chosen list has no
        // cheers.
        if(adapter.getItemCount() == 0){
            cheersTitle.setVisibility(View.INVISIBLE);
        }

        // Text and colour are set on both branches, even when the view has been hidden for another
        // user's profile.
        extraTimeTxv.setText(R.string.user_profile_extra_time);
        extraTimeTxv.setTextColor(getResources().getColor(R.color.cheerappRed));
        // The result comes back through onSuccess(String, Uri) or onFailure(String).
        MediaCache.getInstance()
                .requestFile(avatarUrl, this);

    }

    private void bindClickListeners(){
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getApplicationContext(), EditUserProfileActivity.class);
                intent.putExtra("isNewUser", false);
                startActivityForResult(intent, EDIT_USER_PROFILE_REQUEST);
            }
        });

        confButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent = new Intent(getApplicationContext(), ConfigurationUserActivity.class);
                startActivity(intent);
            }
        });

        myCheers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfileActivity.this, MainActivity.class);
                // Clearing the task makes MainActivity the only activity left, so Back doesn't
                // return to this profile.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        addNewCheer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent intent=null;
                // "firstCheer" defaults to true, so the very first tap shows the splash and stores
                // false; every later tap opens the cheer editor directly.
                SharedPreferences pref=getSharedPreferences(getPackageName(),MODE_PRIVATE);
                if(pref.getBoolean("firstCheer",true)) {
                    pref.edit().putBoolean("firstCheer",false).apply();
                    intent = new Intent(getBaseContext(), SplashCheerActivity.class);
                }else {
                    intent = new Intent(getBaseContext(), EditOrCreateCheerActivity.class);
                }
                startActivity(intent);
            }
        });

        // Tapping the remaining-time text opens the purchase screen.
        minutesTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfileActivity.this, InAppPurchaseActivity.class);
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBlock();
            }
        });

    }

    // Unblocking happens right away; blocking is confirmed on a splash screen first
    private void toggleBlock(){
        // Reloaded on each tap so isBlocked reflects the latest stored state after earlier blocks
        // or unblocks.
        User user = User.findById(userId);
        UserBlocker blocker = new UserBlocker(this);
        if (user.isBlocked()) {
            DialogHelper.showLoadingDialog(this);
            blocker.unblock(user);
        } else {
            Intent intent = new Intent(this, BlockUserSplash.class);
            intent.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 6);
            // The confirmation returns under BLOCK_PROFILE_REQUEST, and only RESULT_OK goes on to
            // block the user.
            startActivityForResult(intent, BLOCK_PROFILE_REQUEST);
        }
    }

    private void updateBlockIcon(User user){
        // A locked icon means the user is currently blocked; an open lock means not blocked.
        if (user.isBlocked()){
            blockBtn.setImageResource(R.drawable.ic_lock);
        } else {
            blockBtn.setImageResource(R.drawable.ic_unlock);
        }
    }

    /**
     * Formats the date as day, month name in the default locale, then year, joined by a fixed
     * "de". For example, 5 March 2000 with an English locale gives "5 de March 2000".
     */
    public void setBirthDate(Date date){
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Uses the device's default time zone through the no-argument GregorianCalendar.
        String birthMonth = calendar.getDisplayName(GregorianCalendar.MONTH,GregorianCalendar.LONG, Locale.getDefault());
        int birthDay = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        int birthYear = calendar.get(GregorianCalendar.YEAR);
        birthTxv.setText(String.format("%s de %s %s", birthDay, birthMonth, birthYear));
    }

    @Override
    public void onCheerClick(VideoCheer videoCheer){
        // A pending invitation opens the accept screen. An accepted one, or any cheer this user
        // organises, opens the cheer itself. Anything else does nothing.
        CheerRequest cheerRequest = CheerRequest.findByVideoCheerGuid(videoCheer.getGuid());
        if(cheerRequest != null && cheerRequest.getRequestStatus() == CheerRequest.RequestStatus.PENDING){
            Intent intent = new Intent(UserProfileActivity.this, AcceptInvitationActivity.class);
            intent.putExtra("invitationKey", cheerRequest.getRequestId());
            startActivity(intent);
        }else if(cheerRequest != null && cheerRequest.getRequestStatus() == CheerRequest.RequestStatus.ACCEPTED || videoCheer.getOrganizerId() == UserProfile.getCurrent().getUserId()) {
            // A cheer still in process opens the main cheer screen; any other status opens the
            // finished cheer.
            if(videoCheer.getStatus() == VideoCheer.VideoCheerStatus.IN_PROCESS) {
                Intent intent = new Intent(UserProfileActivity.this, MainCheerActivity.class);
                intent.putExtra("cheerKey", videoCheer.getCheerId());
                startActivity(intent);
            }else{
                Intent intent = new Intent(UserProfileActivity.this, FinalCheerActivity.class);
                intent.putExtra("cheerKey", videoCheer.getCheerId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSuccess(String key, Uri uri) {
        // The key isn't checked here: any completed download, from populateProfile or from an edit
        // result, replaces the header image.
        imageView.setImageURI(uri);
    }

    @Override
    public void onFailure(String key) {
        // A failed download falls back to the default profile picture.
        imageView.setImageResource(R.drawable.ic_default_profile);
    }

    @Override
    public void onSuccess() {
        // Shared by block and unblock. The user is reloaded so the icon shows the state
        // UserBlocker has just stored.
        DialogHelper.dismissProgressDialog();
        updateBlockIcon(User.findById(userId));
    }

    @Override
    public void onError(String message) {
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(this, message);
    }

}

/*
 * Runs the app's home screen: a tabbed list of cheers backed by CheerListAdapter, plus buttons
 * that open the cheer editor, the events list and the user's profile. Each resume redraws the list
 * for the selected tab and starts a full sync. It also registers this activity as listener for
 * sync, tab and completion events, and onPause removes those three listeners. The sync callbacks
 * share the firstSync flag: loading and error dialogs appear only for a first sync. On finish the
 * list is redrawn and media of active themes, all clips and active songs is queued for download.
 * Tapping a cheer opens the invitation, in-process or final screen depending on its request and
 * status.
 */
package com.garrilor.cheerapplife.view.main;

import app.util.DialogHelper;
import app.util.ErrorMessages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.sync.DownloadQueue;
import app.sync.SyncController;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.ProfileRepository;
import com.garrilor.cheerapplife.core.BillingManager;
import com.garrilor.cheerapplife.core.CompletionNotifier;
import com.garrilor.cheerapplife.core.SyncManager;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.Song;
import com.garrilor.cheerapplife.model.Theme;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.utils.view.TabItem;
import com.garrilor.cheerapplife.utils.view.TabView;
import com.garrilor.cheerapplife.view.cheer.EditOrCreateCheerActivity;
import com.garrilor.cheerapplife.view.cheer.MainCheerActivity;
import com.garrilor.cheerapplife.view.cheer.SplashCheerActivity;
import com.garrilor.cheerapplife.view.cheer.finalize.FinalCheerActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.AcceptInvitationActivity;
import com.garrilor.cheerapplife.view.event.EventsListActivity;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SyncController.SyncCallback, CompletionNotifier.CompletionListener, TabView.TabSelectListener, CheerListAdapter.OnCheerClickListener {

    @BindView(R.id.recycler_main_videocheers)
    RecyclerView recyclerView;

    @BindView(R.id.lay_main_videocheers)
    LinearLayout layVideoCheers;

    @BindView(R.id.lay_main_empty)
    ConstraintLayout layEmpty;

    @BindView(R.id.tab_main)
    TabView tabView;

    @BindView(R.id.lay_add_new_cheer)
    ImageView addNewCheer;

    @BindView(R.id.main_events_btn)
    ImageButton eventsBtn;

    @BindView(R.id.main_profile_layout)
    LinearLayout profileLayout;

    private CheerListAdapter cheerAdapter;
    /**
     * Tabs are told apart with ==, so these must be the same instances handed to tabView.
     * selectedTab is what onComplete re-applies.
     */
    private TabItem allTab, finishedTab, inProcessTab, invitationsTab, selectedTab;
    private SyncManager syncManager;
    /**
     * Set by onStarted and read by onError and onFinished, so it reflects the sync that most
     * recently started.
     */
    private boolean firstSync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The activity is both context and click listener, so row taps arrive at onCheerClick.
        cheerAdapter = new CheerListAdapter(this, this);
        recyclerView.setAdapter(cheerAdapter);
        allTab = new TabItem(this, R.drawable.ic_main_tab_all_red, R.string.main_tab_all);
        finishedTab = new TabItem(this, R.drawable.ic_main_tab_finished_red, R.string.main_tab_finished);
        inProcessTab = new TabItem(this, R.drawable.ic_main_tab_in_process_red, R.string.main_tab_in_process);
        invitationsTab = new TabItem(this, R.drawable.ic_main_tab_invitations_red, R.string.main_tab_invitations);
        List<TabItem> tabs = Arrays.asList(allTab, finishedTab, inProcessTab, invitationsTab);
        tabView.setItems(tabs);
        // Start value until a tab is selected; refreshContent reads the selection from tabView
        // itself.
        selectedTab = allTab;

        // Show SplashCheerActivity the first time only.
        addNewCheer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The preference file is named after the package. A missing key reads as true, so
                // the first tap on a fresh install takes the splash path.
                SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                if (preferences.getBoolean("firstCheer", true)) {
                    // The flag is written false before the splash starts, so every later tap opens
                    // the editor directly.
                    preferences.edit().putBoolean("firstCheer", false).apply();
                    intent = new Intent(getBaseContext(), SplashCheerActivity.class);
                } else {
                    intent = new Intent(getBaseContext(), EditOrCreateCheerActivity.class);
                }
                startActivity(intent);
            }
        });

        eventsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EventsListActivity.class);
                startActivity(intent);
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(getApplicationContext(), UserProfileActivity.class);
                // The profile screen receives the current user's id, so this button opens the
                // user's own profile.
                profileIntent.putExtra("userId", UserProfile.getCurrent().getUserId());
                startActivity(profileIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is drawn from stored data before the sync is started, so it does not wait for
        // onFinished to show cheers.
        refreshContent();
        // The listener registered here is released in onPause through the same syncManager
        // field. onPause therefore depends on this line having run.
        syncManager = SyncManager.getInstance();
        syncManager.syncAll(this);
        tabView.addListener(this);
        CompletionNotifier.getInstance().setListener(this);

        // Refresh the user profile
        ProfileRepository pr = new ProfileRepository();
        pr.refreshProfile();

        // Refresh the user profile again whenever a consume callback fires
        BillingManager.getInstance().setListener(new BillingManager.ConsumeCallback() {
            @Override
            public void onConsumed() {
                ProfileRepository pr = new ProfileRepository();
                pr.refreshProfile();
            }
        });

        BillingManager.getInstance().refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This relies on onResume having assigned syncManager.
        syncManager.removeListener(this);
        tabView.removeListener(this);
        CompletionNotifier.getInstance().clearListener();
    }

    private void refreshContent() {
        // Re-applies the filter for whatever tabView has selected before the empty check.
        onTabSelected(tabView.getSelectedTab());
        // Emptiness is judged on all cheers, not the filtered list. A tab with no matches still
        // shows the list area with no rows, and the empty layout appears only when no cheers exist
        // at all.
        if (VideoCheer.listAll().isEmpty()) {
            layVideoCheers.setVisibility(View.GONE);
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layVideoCheers.setVisibility(View.VISIBLE);
            layEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabSelected(TabItem tab) {
        // A tab that is none of the four leaves filter null: selectedTab still changes, but the
        // adapter keeps its previous list.
        CheerListAdapter.CheerFilter filter = null;
        selectedTab = tab;
        if (tab == allTab) {
            filter = CheerListAdapter.CheerFilter.ALL;
        } else if (tab == finishedTab) {
            filter = CheerListAdapter.CheerFilter.FINISHED;
        } else if (tab == inProcessTab) {
            filter = CheerListAdapter.CheerFilter.IN_PROCESS;
        } else if (tab == invitationsTab) {
            filter = CheerListAdapter.CheerFilter.INVITATION;
        }

        if (filter != null) {
            cheerAdapter.setFilter(filter);
        }
    }

    @Override
    public void onStarted(boolean firstSync) {
        this.firstSync = firstSync;
        // Only a first sync covers the screen with a loading dialog.
        if (firstSync) {
            DialogHelper.showLoadingDialog(this);
        }
    }

    @Override
    public void onError(int error) {
        // An error of a sync that is not the first is dropped silently, and no dialog is shown.
        if (firstSync) {
            DialogHelper.dismissProgressDialog();
            // The numeric error code is turned into a user-facing message by ErrorMessages.
            DialogHelper.showErrorDialog(this, ErrorMessages.getErrorMessageForCode(error));
        }
    }

    @Override
    public void onFinished() {
        if (firstSync) {
            DialogHelper.dismissProgressDialog();
        }
        // Redraws the list and empty state from the synced data after the dialog is closed.
        refreshContent();

        // Each active theme adds two keys (start and end video), each clip one and each active
        // song one. For example, 2 themes, 3 clips and 1 song queue 8 keys in a single enqueue
        // call.
        List<String> filesToDownload = new ArrayList<>();
        for (Theme theme : Theme.listActive()) {
            filesToDownload.add(theme.getVideoStartSmall());
            filesToDownload.add(theme.getVideoEndSmall());
        }
        for (VideoClip clip : VideoClip.listAll()) {
            filesToDownload.add(clip.getVideoSmall());
        }
        for (Song song : Song.listActive()) {
            filesToDownload.add(song.getTrack());
        }
        DownloadQueue.getInstance().enqueue(filesToDownload);
    }

    @Override
    public void onCheerClick(VideoCheer cheer) {
        // If cheer is pending then redirect to Accept Invitation screen
        CheerRequest cheerRequest = CheerRequest.findByVideoCheerGuid(cheer.getGuid());
        // A null request leaves only organizer ownership as a way into the details. A cheer
        // matching neither branch, such as one organized by another user whose request is neither
        // pending nor accepted, opens nothing.
        if ((cheerRequest != null) && (cheerRequest.getRequestStatus() == CheerRequest.RequestStatus.PENDING)) {
            Intent intent = new Intent(this, AcceptInvitationActivity.class);
            intent.putExtra("invitationKey", cheerRequest.getRequestId());
            startActivity(intent);
        }
        // If cheer is accepted, then redirect to the Cheer details.
        // If cheer belongs to the current user, then show the cheer details.
        else if (((cheerRequest != null) &&
                (cheerRequest.getRequestStatus() == CheerRequest.RequestStatus.ACCEPTED)) ||
                (cheer.getOrganizerId() == UserProfile.getCurrent().getUserId())){
            // If cheer is In Progress then redirect to Main Cheer screen
            if (cheer.getStatus() == VideoCheer.VideoCheerStatus.IN_PROCESS) {
                Intent intent = new Intent(this, MainCheerActivity.class);
                intent.putExtra("cheerKey", cheer.getCheerId());
                startActivity(intent);

            // Otherwise redirect to Final Cheer screen
            } else {
                // Any status other than IN_PROCESS, such as FINISHED, lands here.
                Intent intent = new Intent(this, FinalCheerActivity.class);
                intent.putExtra("cheerKey", cheer.getCheerId());
                startActivity(intent);
            }
        }
    }

    /**
     * Individual sync steps are not shown on this screen.
     */
    @Override
    public void onStepChanged(SyncController.SyncStep step) {
    }

    @Override
    public void onComplete() {
        // Re-applies the last tab's filter so the list reflects the completed change. Unlike
        // refreshContent, it leaves the empty layout as it was.
        onTabSelected(selectedTab);
    }
}

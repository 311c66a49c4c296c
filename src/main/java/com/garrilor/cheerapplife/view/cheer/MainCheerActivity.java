/*
 * Hosts one cheer behind a tab bar and a pager of four fragments: video clips, invitations, theme
 * and chat. onCreate loads the cheer from "cheerKey", stops with a dialog when the cheer has no
 * theme, and otherwise builds the tabs (which differ for the organizer), the pager and the
 * listeners before selecting the requested tab. onTabSelected maps each tab object to its fixed
 * pager position. While the screen is resumed it listens to CompletionNotifier and refreshes every
 * tab on onComplete.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.util.DialogHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.core.CompletionNotifier;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;
import com.garrilor.cheerapplife.utils.FragmentListAdapter;
import com.garrilor.cheerapplife.utils.ListUtils;
import com.garrilor.cheerapplife.utils.view.NonSwipeableViewPager;
import com.garrilor.cheerapplife.utils.view.TabItem;
import com.garrilor.cheerapplife.utils.view.TabView;
import com.garrilor.cheerapplife.view.cheer.chat.ChatFragment;
import com.garrilor.cheerapplife.view.cheer.finalize.PreviewCheerActivity;
import com.garrilor.cheerapplife.view.cheer.invitations.InvitationsFragment;
import com.garrilor.cheerapplife.view.cheer.theme.ThemeCheerFragment;
import com.garrilor.cheerapplife.view.cheer.video.CheerVideoFragment;
import com.garrilor.cheerapplife.view.cheer.video.CreateVideoClipActivity;

import java.util.Arrays;
import java.util.List;

public class MainCheerActivity extends AppCompatActivity implements CompletionNotifier.CompletionListener, TabView.TabSelectListener {

    @BindView(R.id.main_cheer_title)
    TextView title;
    @BindView(R.id.main_cheer_tab)
    TabView tabView;
    @BindView(R.id.main_cheer_viewPager)
    NonSwipeableViewPager viewPager;
    @BindView(R.id.main_cheer_back_button)
    ImageButton backBtn;
    @BindView(R.id.main_cheer_edit_btn)
    ImageButton editBtn;
    @BindView(R.id.main_cheer_finish)
    TextView finishBtn;
    @BindView(R.id.main_cheer_footer)
    CardView footer;

    /**
     * onTabSelected compares against these by identity. themeTab stays null for non-organizers.
     */
    private TabItem videoTab;
    private TabItem guestTab;
    private TabItem themeTab;
    private TabItem chatTab;
    private int cheerId;
    private VideoCheer cheer;
    /**
     * Kept so that a new clip can trigger reloadClips after request 7002.
     */
    private CheerVideoFragment videoFragment;

    /**
     * Index into the tab bar, not the pager. It comes from "tabKey" and defaults to 0.
     */
    int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cheer);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cheerId = extras.getInt("cheerKey");
            cheer = VideoCheer.findById(cheerId);

            // With no theme, a dialog appears whose OK closes the screen. Returning skips all the
            // setup below.
            if (cheer.getTheme() == null) {
                DialogHelper.showConfirmDialogCancelable(this,
                        getString(R.string.dialog_error),
                        getString(R.string.video_cheers_theme_missing_error),
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, null, false);
                return;
            }

            tabIndex = extras.getInt("tabKey");
        }


        // Controls the theme tab, the edit button and the footer.
        boolean organizer = (UserProfile.getCurrent().getUserId() == cheer.getOrganizerId());
        // the theme tab only exists for the organizer
        if (tabIndex == 3 && !organizer) {
            // A non-organizer has three tabs, so index 3 would be past the end. It becomes 2,
            // which is the chat tab in that list.
            tabIndex--;
        }

        if (!organizer) {
            editBtn.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }

        title.setText(cheer.getTitle());

        setupTabs(organizer);
        setupPager();

        tabView.selectTab(tabIndex);

        // A gray footer means there are no clips yet, and the finish button does nothing until one
        // exists.
        if (VideoClip.listByCheerGuid(cheer.getGuid()).isEmpty()) {
            setFooterColor(Color.GRAY);
        }

        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so completion events reach this screen only while it is
        // in front.
        CompletionNotifier.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CompletionNotifier.getInstance().clearListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 7002 comes from openCreateVideoClip: a new clip reloads the list and turns the
        // footer red. Request 7000 comes from the edit button: RESULT_OK sets the title from cheer
        // again, and RESULT_CANCELED, which the editor sends after a deletion, closes this screen.
        if (requestCode == 7002 && resultCode == RESULT_OK) {
            if (videoFragment != null) videoFragment.reloadClips();
            setFooterColor(ContextCompat.getColor(this, R.color.cheerappRed));
        } else if (requestCode == 7000 && resultCode == RESULT_OK) {
            title.setText(cheer.getTitle());
        } else if (requestCode == 7000 && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The result returns as request 7002 in onActivityResult.
     */
    public void openCreateVideoClip() {
        Intent intent = new Intent(this, CreateVideoClipActivity.class);
        intent.putExtra("cheerKey", cheer.getCheerId());
        startActivityForResult(intent, 7002);
    }

    /**
     * Tints the finish text and its compound drawables. SRC_IN keeps each drawable's shape and
     * replaces its colour. getCompoundDrawables returns four slots, and the empty ones are null
     * and skipped.
     */
    public void setFooterColor(int color) {
        finishBtn.setTextColor(color);
        for (Drawable drawable: finishBtn.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private void setupTabs(boolean isOrganizer) {
        tabView.addListener(this);
        List<String> types;

        // The video, guest and chat tabs each receive a list of type keys and the cheer; the theme
        // tab receives neither.
        types = Arrays.asList("video_cheer_finished", "video_clip_created", "video_cheer_preview_finished", "video_cheer_error");
        videoTab = new TabItem(this, R.drawable.ic_video_white, R.string.main_cheer_video_title, types, cheer);

        types = Arrays.asList("invitation_created", "invitation_reminder", "invitation_accepted", "invitation_rejected");
        guestTab = new TabItem(this, R.drawable.ic_guests_red, R.string.main_cheer_guest_title, types, cheer);

        types = Arrays.asList("message_created");
        chatTab = new TabItem(this, R.drawable.ic_chat_red, R.string.main_cheer_chat_title, types, cheer);

        List<TabItem> tabs;
        // For non-organizers, chat sits at bar index 2, while onTabSelected still sends it to
        // pager position 3.
        if (isOrganizer) {
            themeTab = new TabItem(this, R.drawable.ic_them_red, R.string.main_cheer_them_title);
            tabs = Arrays.asList(videoTab, guestTab, themeTab, chatTab);
        } else {
            tabs = Arrays.asList(videoTab, guestTab, chatTab);
        }

        tabView.setItems(tabs);
    }

    private void setupPager() {
        // All four fragments are added for every user, in the order onTabSelected relies on: video
        // 0, invitations 1, theme 2, chat 3.
        videoFragment = CheerVideoFragment.newInstance(cheer);

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        adapter.addFragment(videoFragment);
        adapter.addFragment(InvitationsFragment.newInstance(cheer));
        adapter.addFragment(ThemeCheerFragment.newInstance(cheer));
        adapter.addFragment(ChatFragment.newInstance(cheer));

        viewPager.setAdapter(adapter);
    }

    private void setupListeners() {

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clips are queried again on each click, so a clip added after onCreate makes the
                // preview reachable.
                List<VideoClip> clips = VideoClip.listByCheerGuid(cheer.getGuid());
                if (!clips.isEmpty()) {
                    Intent intent = new Intent(MainCheerActivity.this, PreviewCheerActivity.class);
                    intent.putExtra("cheerKey", cheerId);
                    startActivity(intent);
                }
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainCheerActivity.this, EditOrCreateCheerActivity.class);
                intent.putExtra("cheerKey", cheerId);
                startActivityForResult(intent, 7000);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onTabSelected(TabItem item) {
        // An item that matches none of the stored tabs keeps pos at -1, and the page stays as it
        // is. ListUtils.refreshTabs runs on every selection either way.
        int pos = -1;

        if (item == videoTab) {
            pos = 0;
        } else if (item == guestTab) {
            pos = 1;
        } else if (item == themeTab) {
            pos = 2;
        } else if (item == chatTab) {
            pos = 3;
        }

        if (pos >= 0) viewPager.setCurrentItem(pos, false);

        ListUtils.refreshTabs(this);
    }

    @Override
    public void onComplete() {
        tabView.refreshAll();
    }
}

/*
 * Lets the invited user review a cheer and then accept or refuse the invitation. onCreate loads
 * the invitation by the id passed under "invitationKey". It shows the cheer title, the description
 * with the formatted deadline, and the final clip, and lists the organizer and the participants in
 * a horizontal list. Accepting updates the status through InvitationStatusUpdater behind a
 * progress dialog and, on success, opens the accept splash. Refusing opens the reject splash for a
 * result and closes this screen when that splash returns OK. Tapping a person opens their profile.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.invitation.InvitationStatusUpdater;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;
import com.garrilor.cheerapplife.view.splash.AcceptInvitationSplash;
import com.garrilor.cheerapplife.view.splash.RejectInvitationSplash;

import app.sync.MediaCache;
import app.util.DateFormatter;
import app.util.DialogHelper;

import java.util.Arrays;
import java.util.List;

public class AcceptInvitationActivity extends AppCompatActivity
        implements MediaCache.DownloadListener, InvitationStatusUpdater.StatusCallback
        , AcceptInvitationAdapter.UserClickListener {
    @BindView(R.id.accept_invitation_btn_accept)
    Button acceptButton;
    @BindView(R.id.accept_invitation_back_button)
    ImageButton backButton;
    @BindView(R.id.accept_invitation_video_subtitle)
    TextView cheerSubTitle;
    @BindView(R.id.accept_invitation_video_title)
    TextView cheerTitle;
    @BindView(R.id.accept_invitation_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.accept_invitation_btn_refuse)
    Button refuseButton;
    @BindView(R.id.video_cheers_video_view)
    VideoView video;
    /**
     * Set in onCreate from the intent id; the click handlers, onResume and the callbacks all read
     * it afterwards.
     */
    private CheerRequest invitation;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_invitation);
        ButterKnife.bind(this);
        Bundle data = getIntent().getExtras();
        if ( data != null ) {
            // getInt returns 0 when the key is absent.
            int invitationId = data.getInt("invitationKey");
            invitation = CheerRequest.findById(invitationId);
        }
        VideoCheer cheer = invitation.getCheer();
        cheerTitle.setText(cheer.getTitle());
        String formattedDate = DateFormatter.formatDate(cheer.getDeadline());
        // %n inserts the platform line separator, so the description and the formatted deadline
        // appear on separate lines.
        cheerSubTitle.setText(String.format("%s %n %s", cheer.getDescription(), formattedDate));

        // The video source is set in onSuccess once MediaCache delivers the final clip; a failed
        // download leaves the video view without a source.
        MediaCache.getInstance().requestFile(cheer.getFinalClip(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        AcceptInvitationAdapter adapter = new AcceptInvitationAdapter(cheer, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcceptInvitationActivity.this, RejectInvitationSplash.class);
                intent.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 3);
                intent.putExtra("invitationKey", invitation.getRequestId());
                // The same request code is checked in onActivityResult. Only a RESULT_OK return
                // finishes this screen, so backing out of the splash comes back here.
                startActivityForResult(intent, 1010);
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getString(R.string.accept_invitation_accept_request);
                // The progress dialog stays up until onStatusUpdated or onError dismisses it.
                DialogHelper.showProgressDialog(AcceptInvitationActivity.this, msg);
                // This activity is the status callback, so the result arrives in onStatusUpdated
                // or onError.
                new InvitationStatusUpdater(AcceptInvitationActivity.this)
                        .updateStatus(invitation, CheerRequest.RequestStatus.ACCEPTED);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen resumes, stored notifications of these types for this cheer are
        // cleared.
        String[] types = {
                "invitation_created",
                "invitation_reminder",
                "invitation_accepted",
                "invitation_rejected",
                "message_created",
                "video_clip_created",
                "video_cheer_preview_finished",
                "video_cheer_finished",
                "video_cheer_error"
        };
        CheerNotification.removeAll(invitation.getCheer(), Arrays.asList(types));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results leave the screen open.
        if ( requestCode == 1010 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSuccess(String url, Uri file) {
        video.setVideoURI(file);
        video.start();
    }

    @Override
    public void onStatusUpdated(CheerRequest.RequestStatus newStatus) {
        DialogHelper.dismissProgressDialog();
        // Only ACCEPTED moves on: it opens the splash with the cheer id under "cheerKey" and then
        // finishes, so Back does not return here. Any other status only removes the progress
        // dialog.
        if ( newStatus == CheerRequest.RequestStatus.ACCEPTED) {
            Intent intent = new Intent(this, AcceptInvitationSplash.class);
            intent.putExtra("TYPE_SPLASH_ACTIVITY_KEY", 4);
            intent.putExtra("cheerKey", invitation.getCheer().getCheerId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onError(String message) {
        DialogHelper.dismissProgressDialog();
        // The message from the updater is shown as it was given.
        DialogHelper.showErrorDialog(this, message);

    }

    @Override
    public void onFailure(String url) {
    }

    @Override
    public void onUserClick(User user) {
        // The profile screen receives the tapped user's id under "userId".
        Intent userProfile = new Intent(this, UserProfileActivity.class);
        userProfile.putExtra("userId", user.getId());
        startActivity(userProfile);
    }
}

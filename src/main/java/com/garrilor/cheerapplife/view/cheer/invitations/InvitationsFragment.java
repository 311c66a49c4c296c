/*
 * Shows the invitation requests of one video cheer in a list, lets the organizer open a user
 * search to invite more people, and handles the delete, remind and profile taps that the list
 * adapter forwards here. The cheer is passed as its guid in the arguments and looked up in
 * onCreateView, and every callback shares that cheer and the adapter built from it. A delete goes
 * from a confirmation dialog to a progress dialog to InvitationDeleter, whose onDeleted or onError
 * closes the dialog. A reminder runs the same way through InvitationRememberer. The list is
 * reloaded after a delete and on each resume.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.util.DialogHelper;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.invitation.InvitationDeleter;
import com.garrilor.cheerapplife.invitation.InvitationRememberer;
import com.garrilor.cheerapplife.view.profile.UserProfileActivity;
import com.garrilor.cheerapplife.view.searchuser.AddSearchUserActivity;

/**
 * {@link Fragment} to show request invitations for the given cheer. Also provide button to search more users.
 */
public class InvitationsFragment
        extends Fragment
        implements InvitationDeleter.DeleteInviteCallback, InvitationListAdapter.InvitationActionListener {

    /**
     * The cheer found from the guid argument; it stays null when the fragment has no arguments.
     */
    private VideoCheer cheerVideo;
    /**
     * Created in onCreateView only when arguments exist; onResume checks it for null, while
     * onDeleted uses it directly.
     */
    private InvitationListAdapter adapter;

    public InvitationsFragment() {
    }

    /**
     * Only the guid goes into the Bundle, not the cheer object, so the fragment can be rebuilt
     * from its arguments; onCreateView looks the cheer up again under the same "videocheer" key.
     */
    public static InvitationsFragment newInstance(VideoCheer videoCheer) {
        Bundle args = new Bundle();
        args.putString("videocheer", videoCheer.getGuid());

        InvitationsFragment fragment =  new InvitationsFragment();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * life cycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_invitations, container, false);
        if (getArguments() != null) {
            cheerVideo = VideoCheer.findByGuid(getArguments().getString("videocheer"));
            RecyclerView recyclerView = rootView.findViewById(R.id.invitation_recycler_view);
            adapter = new InvitationListAdapter(getContext(), cheerVideo, this);
            recyclerView.setAdapter(adapter);

            Button button = rootView.findViewById(R.id.invitation_button);
            button.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search screen gets this cheer so it can invite users to it; when it
                    // closes, onResume reloads the list and the new invitations appear.
                    Intent intent = AddSearchUserActivity.createIntent(getContext(), cheerVideo);
                    startActivity(intent);
                }
            });

            // only organizer can add user
            if (UserProfile.getCurrent().getUserId() != cheerVideo.getOrganizerId()) {
                button.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    /**
     * Perform delete logic
     *
     * @param invitation
     */
    private void deleteInvitation(CheerRequest invitation) {
        // This dialog stays open until onDeleted or onError dismisses it.
        DialogHelper.showProgressDialog(getContext(),getString(R.string.invitations_deleteing));
        // This fragment is the deleter's callback, so the result arrives in onDeleted or onError
        // below.
        InvitationDeleter deleter = new InvitationDeleter(this);
        deleter.delete(invitation);
    }

    /**
     *
     * Callback for delete, show dialog confimation if delete, then call deleteInvitation()
     *
     * @param invitation
     */
    @Override
    public void onDeleteClick(final CheerRequest invitation) {
        String title = getString(R.string.dialog_warning);
        String message;
        // the current user's own invitation gets a different message
        if (invitation.getRequestUser().getId() == UserProfile.getCurrent().getUserId()) {
            message = getString(R.string.invitations_delete_message);
        }
        else {
            message = getString(R.string.invitations_delete_user_message);
        }

        String yes = getString(android.R.string.ok);
        String no = getString(R.string.cancel);

        // OK runs deleteInvitation; the cancel listener does nothing, so cancelling only closes
        // the dialog.
        DialogHelper.showConfirmDialog(getActivity(), title, message, yes, no,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteInvitation(invitation);
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }
        );
    }

    /**
     * Callback when need to send reminder to request user
     *
     * @param invitation
     */
    @Override
    public void onRemindClick(final CheerRequest invitation) {
        // The loading dialog is dismissed in both rememberer callbacks, on success and on error.
        DialogHelper.showLoadingDialog(getContext());

        InvitationRememberer remember = new InvitationRememberer(
            new InvitationRememberer.RememberCallback() {
                @Override
                public void onRemembered() {
                    DialogHelper.dismissProgressDialog();
                    // Snackbar needs a view to attach to, and getView is null once the fragment's
                    // view is gone; in that case only the dialog is closed.
                    if (getView() != null) {
                        String message = getString(R.string.invitations_remember_snak_message);
                        Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String message) {
                    DialogHelper.dismissProgressDialog();
                    DialogHelper.showErrorDialog(getContext(), message);
                }
            }
        );

        remember.remember(invitation);
    }

    // InvitationDeleter.DeleteInviteCallback
    @Override
    public void onDeleted() {
        DialogHelper.dismissProgressDialog();
        // Reloads the adapter so the deleted invitation leaves the list.
        adapter.loadData();

        // Send back if delete myself
        if (getActivity() != null &&
                cheerVideo.getOrganizerId() != UserProfile.getCurrent().getUserId()) {
            // The check compares only the organizer id with the current user, so for any
            // non-organizer each successful delete closes the hosting activity.
            getActivity().finish();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Closes the progress dialog that deleteInvitation opened before the error is shown.
        DialogHelper.dismissProgressDialog();
        DialogHelper.showErrorDialog(getContext(), errorMessage);
    }

    // InvitationListAdapter.InvitationActionListener
    /**
     * Led to user profile
     *
     * @param user
     */
    @Override
    public void onUserClick(User user) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        // The profile screen receives the user only as this id extra, stored under the key
        // "userId".
        intent.putExtra("userId", user.getId());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows invitations made on the search screen since the list was built.
        if (adapter != null) adapter.loadData();
    }
}

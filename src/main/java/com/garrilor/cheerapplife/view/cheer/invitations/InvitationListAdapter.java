/*
 * Lists the invitations of a cheer with their status, and lets the session user remind or delete
 * them. loadData reads the current session, the cheer's organizer and all requests for the cheer.
 * When the organizer is found, it takes row 0 and every invitation moves down one row. Each row
 * shows a name, a clip count for this cheer and a coloured status badge. The delete and remind
 * controls depend on whether the session user is the organizer or the invited user, and every tap
 * goes to the InvitationActionListener. After binding, each row places its status badge on a
 * circle whose radius is half the avatar width.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;
import com.garrilor.cheerapplife.model.VideoClip;

import app.sync.MediaCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvitationListAdapter extends RecyclerView.Adapter<InvitationListAdapter.InvitationViewHolder> {

    /**
     * Used to resolve the status colours.
     */
    private Context context;

    private List<CheerRequest> invitations = new ArrayList<>();
    private User organizer;
    /**
     * The logged-in user's profile; its id is compared with the organizer id and with each invited
     * user's id.
     */
    private UserProfile session;

    private VideoCheer cheer;
    private InvitationActionListener listener;
    /**
     * Half the avatar width in pixels, measured once from the first laid-out row; -1 means it has
     * not been measured yet.
     */
    private int avatarCenterX = -1;

    public interface InvitationActionListener {
        void onDeleteClick(CheerRequest request);
        void onRemindClick(CheerRequest request);
        void onUserClick(User user);
    }

    InvitationListAdapter(Context context, VideoCheer cheer, InvitationActionListener listener) {
        this.context = context;
        this.cheer = cheer;
        this.listener = listener;
        loadData();
    }

    /**
     * Can be called again to reload; it replaces the list and redraws every row.
     */
    void loadData() {
        session = UserProfile.getCurrent();
        organizer = User.findById(cheer.getOrganizerId());
        invitations = CheerRequest.findByVideoCheer(cheer);
        notifyDataSetChanged();
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invitation, parent, false);
        return new InvitationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final InvitationViewHolder holder,
                                 int position) {
        // With the organizer present and 3 invitations, the count is 4: position 0 is the
        // organizer and positions 1 to 3 map to invitations 0 to 2. Without the organizer,
        // positions map directly.
        if (position == 0 && organizer != null) {
            holder.bindUser(organizer);
        } else {
            holder.bind(invitations.get(organizer != null ? position - 1 : position));
        }

        // post runs after the row has been laid out, so avatar.getWidth() returns the real width
        // instead of 0.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (avatarCenterX == -1) {
                    // Measured once and reused for every row; for example, an avatar 120 pixels
                    // wide gives a radius of 60.
                    avatarCenterX = holder.avatar.getWidth() / 2;
                }
                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) holder.statusIcon.getLayoutParams();
                // circleRadius sets the distance of statusIcon from the centre of the view it is
                // circle-constrained to in the layout.
                params.circleRadius = avatarCenterX;
                holder.statusIcon.setLayoutParams(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = invitations.size();
        return organizer != null ? count + 1 : count;
    }

    public class InvitationViewHolder extends RecyclerView.ViewHolder
            implements MediaCache.DownloadListener {

        private TextView nameText;
        private TextView clipsText;
        private CircleImageView avatar;
        private ImageView statusIcon;
        private CardView deleteButton;
        private TextView rememberButton;
        private String imageUrl;

        InvitationViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.contact_cell_image_profile);
            statusIcon = itemView.findViewById(R.id.contact_cell_status_view);
            nameText = itemView.findViewById(R.id.contact_cell_name);
            clipsText = itemView.findViewById(R.id.contact_cell_clips_sent);
            rememberButton = itemView.findViewById(R.id.contact_cell_remember);
            deleteButton = itemView.findViewById(R.id.contact_cell_deleteBtn);
        }

        private void bind(final CheerRequest request) {
            final User user = request.getRequestUser();
            imageUrl = user.getImage();
            nameText.setText(user.getUsername());
            List<VideoClip> clips = VideoClip.listForUserAndCheer(cheer, user);
            // Counts this user's clips in this cheer, for example "2 clips"; Locale.getDefault
            // formats the number for the device locale.
            clipsText.setText(String.format(Locale.getDefault(), "%d clips", clips.size()));

            statusIcon.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.ic_default_profile);
            MediaCache.getInstance().requestFile(imageUrl, this);

            statusIcon.setVisibility(View.VISIBLE);
            // Statuses other than these three leave the colour filter that the holder had from an
            // earlier bind.
            switch (request.getRequestStatus()) {
                case ACCEPTED:
                    statusIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.green),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case PENDING:
                    statusIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.cheerappYellow),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case REJECTED:
                    statusIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.cheerappRed),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    break;
            }

            // Resets the border width of 6 that bindUser sets, for when a recycled organizer row
            // is reused for an invitation.
            avatar.setBorderWidth(0);
            boolean isOrganizer = session.getUserId() == cheer.getOrganizerId();
            boolean isRequestUser = session.getUserId() == user.getId();
            // Delete is shown only to the organizer and to the invited user themselves.
            if (!isOrganizer && !isRequestUser) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

            boolean isPendingStatus = request.getRequestStatus() == CheerRequest.RequestStatus.PENDING;
            // When the organizer views a pending invitation, the remind button takes the place of
            // the clip count; in every other case the clip count is shown and remind is hidden.
            if (isOrganizer && isPendingStatus) {
                clipsText.setVisibility(View.GONE);
                rememberButton.setVisibility(View.VISIBLE);
            } else {
                clipsText.setVisibility(View.VISIBLE);
                rememberButton.setVisibility(View.GONE);
            }
            //binds
            rememberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemindClick(request);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(request);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(user);
                }
            });
        }

        private void bindUser(final User user) {
            imageUrl = user.getImage();
            nameText.setText(user.getUsername());
            List<VideoClip> clips = VideoClip.listForUserAndCheer(cheer, user);
            clipsText.setText(String.format(Locale.getDefault(), "%d clips", clips.size()));
            avatar.setImageResource(R.drawable.ic_default_profile);
            // Only the organizer row gets a border, 6 pixels wide.
            avatar.setBorderWidth(6);
            MediaCache.getInstance().requestFile(imageUrl, this);

            statusIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            clipsText.setVisibility(View.VISIBLE);
            rememberButton.setVisibility(View.GONE);
            // INVISIBLE overrides the GONE set above, so the hidden badge still keeps its space in
            // the layout.
            statusIcon.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(user);
                }
            });
        }

        @Override
        public void onSuccess(String url, Uri file) {
            // Only an image for the url this holder last requested is applied.
            if (url.equals(imageUrl))
                avatar.setImageURI(file);
        }

        @Override
        public void onFailure(String url) { }
    }

}

/*
 * Lists the people of a cheer: the organizer first, then the user of each participant request from
 * CheerRequest.listParticipants. The list is built once, in the constructor. Each row shows the
 * username and an avatar loaded through MediaCache, and taps are reported to the
 * UserClickListener.
 */
package com.garrilor.cheerapplife.view.cheer.invitations;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerRequest;
import com.garrilor.cheerapplife.model.User;
import com.garrilor.cheerapplife.model.VideoCheer;

import app.sync.MediaCache;

import java.util.ArrayList;
import java.util.List;

public class AcceptInvitationAdapter extends RecyclerView.Adapter<AcceptInvitationAdapter.UserViewHolder> {
    private List<User> users;
    private VideoCheer cheer;
    private UserClickListener listener;

    public AcceptInvitationAdapter(VideoCheer cheer, UserClickListener listener) {
        this.cheer = cheer;
        this.listener = listener;
        // Loading in the constructor fills users before the RecyclerView first asks for
        // getItemCount; the notifyDataSetChanged call inside has no observers yet.
        loadUsers();
    }

    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invitation_accept, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private void loadUsers() {
        List<User> data = new ArrayList<>();
        // The organizer takes position 0. A user not on the phone (deleted, or not synced yet) is
        // left out, so every row has a user.
        User organizer = User.findById(cheer.getOrganizerId());
        if (organizer != null) data.add(organizer);
        for (CheerRequest request : CheerRequest.findAcceptedByVideoCheer(cheer)) {
            if (request.getRequestUser() != null) data.add(request.getRequestUser());
        }
        users = data;
        notifyDataSetChanged();
    }

    class UserViewHolder extends RecyclerView.ViewHolder
            implements MediaCache.DownloadListener {

        private TextView nameText;
        private ImageView avatar;
        private String imageUrl;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.contact_cell_accept_image_profile);
            nameText = itemView.findViewById(R.id.contact_cell_accept_name);
        }

        private void bind(final User user) {
            imageUrl = user.getImage();
            // The placeholder is set before the request, so a recycled row does not keep the
            // previous user's avatar.
            avatar.setImageResource(R.drawable.ic_default_profile);
            MediaCache.getInstance().requestFile(imageUrl, this);

            nameText.setVisibility(View.VISIBLE);
            nameText.setText(user.getUsername());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(user);
                }
            });
        }

        @Override
        public void onSuccess(String url, Uri file) {
            // Compares against the url this holder last requested, so a late download for an
            // earlier row is ignored.
            if ( imageUrl.equals(url))
                avatar.setImageURI(file);
        }

        @Override
        public void onFailure(String url) {

        }

    }

    public interface UserClickListener {
        void onUserClick(User user);
    }
}

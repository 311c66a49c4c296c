/*
 * Feeds a RecyclerView with the comments of one VideoCheer and shows each comment as a chat row.
 * The constructor and loadMessages both fetch the whole list again from Comment.listByVideoCheer
 * and signal a full data change, with no per-item updates. Each holder styles its row by comparing
 * the comment author's id with the current user's id, fills in name, date and text, and asks
 * MediaCache for the author's avatar. The holder remembers the last URL it requested, so a
 * download that finishes after the holder was rebound to another row cannot overwrite the newer
 * avatar.
 */
package com.garrilor.cheerapplife.view.cheer.chat;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.MediaCache;
import app.util.DateFormatter;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.Comment;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Read once when the adapter is created; bindMessage compares every comment against this same
     * user.
     */
    private UserProfile currentUser = UserProfile.getCurrent();
    private VideoCheer cheer;
    /**
     * Replaced as a whole by loadMessages; getItemCount reads its size, and the constructor fills
     * it before the adapter can be attached.
     */
    private List<Comment> messages;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a MessageViewHolder; viewType is
        // never used, so every row shares one layout.
        bindHolder((MessageViewHolder) holder, position);
    }

    MessageAdapter(VideoCheer cheer) {
        this.cheer = cheer;
        loadMessages();
    }

    void loadMessages(){
        messages = Comment.listByVideoCheer(cheer);
        notifyDataSetChanged();
    }

    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return new MessageViewHolder(view);
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        holder.bindMessage(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements MediaCache.DownloadListener {

        private CardView appUserProfileCard;
        private CardView userProfileCard;
        private ImageView appUserProfileImage;
        private ImageView userProfileImage;
        private TextView userText;
        private TextView userName;
        private TextView userDate;
        private String avatarUrl; //Used to check url

        MessageViewHolder(View itemView){
            super(itemView);
            appUserProfileCard  = itemView.findViewById(R.id.appuser_chat_image_profile_card);
            userProfileCard  = itemView.findViewById(R.id.user_chat_image_profile_card);
            appUserProfileImage = itemView.findViewById(R.id.appuser_chat_image_profile);
            userProfileImage = itemView.findViewById(R.id.user_chat_image_profile);
            userText = itemView.findViewById(R.id.user_chat_text);
            userName = itemView.findViewById(R.id.user_chat_name);
            userDate = itemView.findViewById(R.id.user_chat_date);
        }

        /**
         * Comments by the current user hide the appuser card, show the user card, and use a dark
         * grey background with white text. Other comments get the reverse: a white background with
         * dark grey text. Both branches set every visibility and color, and that matters because a
         * recycled holder must not keep the previous row's styling.
         */
        private void bindMessage(Comment message) {

            //Check message owner
            if (currentUser.getUserId() == message.getCommentUser().getId()) {
                appUserProfileCard.setVisibility(View.GONE);
                userProfileCard.setVisibility(View.VISIBLE);
                userText.setBackgroundResource(R.color.dark_grey);
                userDate.setBackgroundResource(R.color.dark_grey);
                userName.setBackgroundResource(R.color.dark_grey);
                userText.setTextColor(Color.WHITE);
                userName.setTextColor(Color.WHITE);
                userDate.setTextColor(Color.WHITE);
            }
            else {
                appUserProfileCard.setVisibility(View.VISIBLE);
                userProfileCard.setVisibility(View.GONE);
                userText.setBackgroundResource(android.R.color.white);
                userName.setBackgroundResource(android.R.color.white);
                userDate.setBackgroundResource(android.R.color.white);
                userText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey));
                userName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey));
                userDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dark_grey));
            }

            //Set format date + text name,date, and avatar
            userName.setText(message.getCommentUser().getUsername());
            userDate.setText(DateFormatter.formatDateTime(message.getCommentDate()));
            // Default images are set first so that a reused holder does not show the previous
            // row's avatar while the new one loads.
            appUserProfileImage.setImageResource(R.drawable.ic_default_profile);
            userProfileImage.setImageResource(R.drawable.ic_default_profile);
            // Stored before the request so that onSuccess can tell whether the delivered file
            // still belongs to this row.
            avatarUrl = message.getCommentUser().getImage();
            // This holder is the listener, so the result arrives through onSuccess or onFailure.
            MediaCache.getInstance().requestFile(avatarUrl,this);

            userText.setText(message.getCommentText());

        }

        /**
         * A failed download leaves the default profile image in place.
         */
        @Override
        public void onFailure(String url) {

        }

        @Override
        public void onSuccess(String url, Uri file) {
            // A result for another URL means the holder has since been bound to a different
            // message, so the result is dropped. Both image views receive the file, though only
            // the card made visible in bindMessage shows it.
            if(url.equals(avatarUrl)) {
                appUserProfileImage.setImageURI(file);
                userProfileImage.setImageURI(file);
            }
        }
    }
}

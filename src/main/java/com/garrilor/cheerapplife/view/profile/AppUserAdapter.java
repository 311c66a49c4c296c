/*
 * Shows the users the app stores as blocked and lets a tap on a row unblock that user. The adapter
 * loads the list once from User.findBlocked() when it is built. Each view holder fills its row and
 * asks MediaCache for the avatar, then acts as listener for both the download and the unblock
 * request. When an unblock succeeds, the holder reloads the blocked list into the adapter's shared
 * users field and notifies the adapter, so the row drops out; on error it shows the message in a
 * dialog.
 */
package com.garrilor.cheerapplife.view.profile;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.account.UserBlocker;
import com.garrilor.cheerapplife.model.User;

import app.sync.MediaCache;
import app.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class AppUserAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Replaced in two places: in the constructor and after each successful unblock. getItemCount
     * and bindUser always read the current list.
     */
    private List<User> users = new ArrayList<>();


    AppUserAdapter(Context context){
        users = User.findBlocked();
        notifyDataSetChanged();
        this.context = context;
    }

    @Override
    public AppUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppUserViewHolder instances.
        bindUser((AppUserViewHolder) holder, position);

    }

    public AppUserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_usermodel, parent, false);
        return new AppUserViewHolder(view);
    }

    public void bindUser(AppUserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class AppUserViewHolder extends RecyclerView.ViewHolder implements
            MediaCache.DownloadListener, UserBlocker.Listener {
        private TextView nameTxv;
        private TextView userNameTxv;
        private ImageView profileImage;
        private ImageView lockIcon;

        private String imageUrl;

        AppUserViewHolder(View itemView){
            super(itemView);
            nameTxv = itemView.findViewById(R.id.add_app_user_cell_name);
            userNameTxv = itemView.findViewById(R.id.add_app_user_cell_user_name);
            profileImage = itemView.findViewById(R.id.add_app_user_cell_image_profile);
            lockIcon = itemView.findViewById(R.id.add_app_user_cell_is_invited);
        }

        private void bind(final User user){
            // Resets to the default picture before the request, so a recycled row doesn't show the
            // previous user's photo while the new one loads.
            profileImage.setImageResource(R.drawable.ic_default_profile);
            // Remembered so onSuccess can tell whether a finished download still belongs to this
            // row.
            imageUrl = user.getImage();
            MediaCache.getInstance().requestFile(imageUrl, this);
            nameTxv.setText(user.getFirstName());
            userNameTxv.setText(user.getUsername());
            lockIcon.setImageResource(R.drawable.ic_lock);
            // Replaced on every bind, so a recycled row unblocks the user it now shows, not an
            // earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showLoadingDialog(context);
                    // The holder is the UserBlocker listener, so the result comes back to
                    // onSuccess() or onError(String) below, and one of them closes the loading
                    // dialog.
                    new UserBlocker(AppUserViewHolder.this)
                            .unblock(user);
                }
            });
        }

        @Override
        public void onSuccess(String key, Uri uri) {
            // The holder may have been rebound to another user before the download finished; only
            // an image whose key matches the latest requested URL is applied.
            if (key.equals(imageUrl)){
                profileImage.setImageURI(uri);
            }
        }

        @Override
        public void onFailure(String key) {
            // do nothing
        }

        @Override
        public void onSuccess() {
            DialogHelper.dismissProgressDialog();
            // Assigns the adapter's field, not a local one, so the row count and the rows shown
            // both come from the refreshed list.
            users = User.findBlocked();
            AppUserAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onError(String message) {
            DialogHelper.dismissProgressDialog();
            DialogHelper.showErrorDialog(context, message);
        }
    }
}

/*
 * Supplies the rows of the main cheer list: a filter choice loads a list of VideoCheer records,
 * and each row shows one record's cover, title, status tint, action label and notification badge.
 * setFilter and showUserCheers both go through loadCheers, which also reloads the current user
 * profile that rows read for the organizer check. No rows exist before the first load, since the
 * list starts empty. Each row holder asks MediaCache for its cover and keeps the requested key, so
 * only a result for that key changes the image. A row tap is passed to the listener given at
 * construction.
 */
package com.garrilor.cheerapplife.view.main;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sync.MediaCache;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.UserProfile;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.ArrayList;
import java.util.List;

public class CheerListAdapter extends RecyclerView.Adapter {

    /**
     * Selects which query loadCheers runs. APPUSER is reached only through showUserCheers, which
     * supplies the organizer id. setFilter passes -1, which only the APPUSER case would read.
     */
    public enum CheerFilter {
        ALL,
        FINISHED,
        OWNER,
        IN_PROCESS,
        INVITATION,
        APPUSER
    }

    private OnCheerClickListener listener;
    /**
     * Starts empty so getItemCount is 0 before the first filter is applied; each load replaces the
     * list rather than adding to it.
     */
    private List<VideoCheer> cheers = new ArrayList<>();
    /**
     * Refreshed on every load. OWNER reads it to pick the organizer, and bind reads it to decide
     * whether an in-process cheer shows its action label.
     */
    private UserProfile currentUser;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCheerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindCheer((CheerViewHolder) holder, position);
    }

    public CheerListAdapter(Context context, OnCheerClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFilter(CheerFilter filter) {
        loadCheers(filter, -1);
    }

    public void showUserCheers(int selectedUser) {
        loadCheers(CheerFilter.APPUSER, selectedUser);
    }

    /**
     * The switch covers every CheerFilter value, so cheers is always replaced.
     * notifyDataSetChanged then redraws all rows, because the old and new lists are not compared.
     */
    private void loadCheers(CheerFilter filter, int selectedUser) {
        currentUser = UserProfile.getCurrent();
        switch (filter) {

            case ALL:
                cheers = VideoCheer.listAll();
                break;
            case FINISHED:
                cheers = VideoCheer.findByStatus(VideoCheer.VideoCheerStatus.FINISHED);
                break;
            case IN_PROCESS:
                cheers = VideoCheer.findByStatus(VideoCheer.VideoCheerStatus.IN_PROCESS);
                break;
            case INVITATION:
                cheers = VideoCheer.listInvitedCheers();
                break;
            case OWNER:
                cheers = VideoCheer.findActiveByOrganizer(currentUser.getUserId());
                break;
            case APPUSER:
                cheers = VideoCheer.findByOrganizer(selectedUser);
                break;
        }
        notifyDataSetChanged();
    }

    public CheerViewHolder createCheerViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself; parent is still passed so the
        // row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videocheer, parent, false);
        return new CheerViewHolder(view);
    }

    public void bindCheer(CheerViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount as long as cheers is only
        // replaced through loadCheers, which notifies.
        VideoCheer cheer = cheers.get(position);
        holder.bind(cheer);
    }

    @Override
    public int getItemCount() {
        return cheers.size();
    }

    public interface OnCheerClickListener {
        void onCheerClick(VideoCheer cheer);
    }

    /**
     * Rows are reused for different positions, so bind sets every view it touches in each branch.
     * thumbnailKey filters out cover results for a cheer the row no longer shows.
     */
    class CheerViewHolder extends RecyclerView.ViewHolder implements MediaCache.DownloadListener {

        private ImageView thumbnailView;
        private TextView titleView;
        private ImageView statusView;
        private RelativeLayout countBadge;
        private TextView countView;
        private TextView actionView;
        private String thumbnailKey;

        CheerViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.img_item_videocheer_thumbnail);
            titleView = itemView.findViewById(R.id.txv_item_videocheer_title);
            statusView = itemView.findViewById(R.id.img_item_videocheer_status);
            countView = itemView.findViewById(R.id.txv_item_notification_count);
            countBadge = itemView.findViewById(R.id.notification_count_background);
            actionView = itemView.findViewById(R.id.btn_item_videocheer_action);
        }

        private void bind(final VideoCheer cheer) {
            // The key is stored before the request so any callback, even one made during
            // requestFile, is compared with this cheer's key.
            thumbnailKey = cheer.getCover();
            MediaCache.getInstance().requestFile(thumbnailKey, this);
            titleView.setText(cheer.getTitle());

            // A pending invitation takes priority over status: a cheer that is both pending for
            // the user and in process gets the invited tint and label.
            int background;
            if (cheer.isPendingForCurrentUser()) {
                // Alpha 150 of 255 makes the invited color about 59% opaque, so the cover still
                // shows through the tint.
                background = ColorUtils.setAlphaComponent(ResourcesCompat.getColor(context.getResources(), R.color.videocheerInvited, null), 150);
                statusView.setImageResource(R.drawable.ic_main_tab_invitations_white);
                actionView.setText(R.string.videocheer_invited);
                actionView.setVisibility(View.VISIBLE);
            } else if (cheer.getStatus() == VideoCheer.VideoCheerStatus.IN_PROCESS) {
                background = ColorUtils.setAlphaComponent(ResourcesCompat.getColor(context.getResources(), R.color.videocheerInProcess, null), 150);
                statusView.setImageResource(R.drawable.ic_main_tab_in_process_white);
                // Only the organizer sees the in-process action label; currentUser comes from the
                // last loadCheers.
                if (currentUser.getUserId() == cheer.getOrganizerId()) {
                    actionView.setText(R.string.videocheer_inprocess);
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    actionView.setVisibility(View.GONE);
                }
            } else {
                // A transparent tint leaves the cover unchanged; it is still set so a reused row
                // drops a tint from its previous cheer.
                background = ResourcesCompat.getColor(context.getResources(), android.R.color.transparent, null);
                statusView.setImageResource(R.drawable.ic_play_white);
                actionView.setVisibility(View.GONE);
            }
            thumbnailView.setColorFilter(background);

            int count = CheerNotification.totalCount(cheer);
            // A count of 0 or below hides both the badge background and the number.
            if (count > 0) {
                countBadge.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.valueOf(count));
            } else {
                countBadge.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind so a reused row reports the cheer it now shows,
            // not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onCheerClick(cheer);
                }
            });
        }

        @Override
        public void onSuccess(String key, Uri uri) {
            // Results for any other key belong to a cover this row requested before being rebound,
            // and are ignored.
            if (key.equals(thumbnailKey)) {
                thumbnailView.setImageURI(uri);
            }
        }

        @Override
        public void onFailure(String key) {
            if (key != null && key.equals(thumbnailKey)) {
                // A failed download for the current cover falls back to the default cheer image.
                thumbnailView.setImageResource(R.drawable.ic_default_cheer_image);
            }
        }
    }
}

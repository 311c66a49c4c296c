/*
 * Lists the stored notification settings as one switch per setting, labelled with its title and
 * checked from its stored flag. The list is read once, when the adapter is created. Tapping a
 * switch writes the flipped flag back through the setting.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.AppNotification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Loaded during construction and never reloaded. Changes saved through updateNotified act on
     * these same objects.
     */
    private List<AppNotification> settings = AppNotification.listAll();

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotificationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates NotificationViewHolder instances.
        bindSetting((NotificationViewHolder) holder, position);
    }

    public NotificationViewHolder createNotificationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notifications, parent, false);
        return new NotificationViewHolder(view);
    }

    public void bindSetting(NotificationViewHolder holder, int position) {
        holder.bind(settings.get(position));
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        private Switch switchView;

        NotificationViewHolder(View view){
            super(view);
            switchView = view.findViewById(R.id.item_notification_switch);
        }

        private void bind(final AppNotification setting){
            switchView.setChecked(setting.isNotified());
            switchView.setText(setting.getTitle());
            // Replaced on every bind, so a recycled switch updates the setting it now shows.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both this line and the next read isNotified before updateNotified runs, so
                    // the switch and the stored flag get the same new value. For example, a stored
                    // true gives an unchecked switch and saves false.
                    switchView.setChecked(!setting.isNotified());
                    setting.updateNotified(!setting.isNotified());
                }
            });
        }

    }

}

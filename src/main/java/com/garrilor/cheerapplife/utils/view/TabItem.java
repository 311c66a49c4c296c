/*
 * Tab button with an icon, a label and a badge counting a cheer's pending notifications of the
 * given types. Clicks go to the TabItemListener, which TabView sets. setSelected swaps the colours
 * and calls refresh, which for a selected tab with a cheer removes those notifications.
 * updateBadge then shows the count only on unselected tabs whose count is positive. Without a
 * cheer the count is 0 and the badge stays hidden.
 */
package com.garrilor.cheerapplife.utils.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.model.CheerNotification;
import com.garrilor.cheerapplife.model.VideoCheer;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Tab item to show in the Tab component
 */
public class TabItem extends LinearLayout {
    
    private ImageView icon;
    private TextView label;
    private TabItemListener observer;

    /**
     * Held in its own field; setSelected stores it here and isTabSelected reads it.
     */
    private boolean selected = false;

    private List<String> notificationTypes;
    private VideoCheer cheer;

    public TabItem(Context context, int iconId, int stringId) {
        super(context);

        // Views must be inflated before updateBadge runs, since it looks up the badge views by id.
        this.initViews(context, iconId, stringId);

        // The short constructor makes a tab with no cheer and no types, so its badge never shows.
        this.notificationTypes = new ArrayList<>();
        this.cheer = null;
        updateBadge();
    }

    public TabItem(Context context, int iconId, int stringId,
                   List<String> notificationTypes, VideoCheer cheer) {
        super(context);

        this.initViews(context, iconId , stringId);

        this.notificationTypes = notificationTypes;
        this.cheer = cheer;
        updateBadge();
    }

    public void initViews(Context context, int iconId, int stringId) {

        // inflate the layout
        View view = inflate(context, R.layout.view_tab_item, this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // inflate with this as root returns the TabItem itself, so the whole tab takes the
                // click.
                observer.onTabClicked(TabItem.this);
            }
        });

        // set elements values
        this.icon = (ImageView) findViewById(R.id.img_view_tab_item);
        this.icon.setImageResource(iconId);
        this.label = (TextView) findViewById(R.id.txt_view_tab_item);
        this.label.setText(context.getString(stringId));
    }

    public void setObserver(TabItemListener observer) {
        this.observer = observer;
    }

    public boolean isTabSelected() {
        return this.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        // background & image color
        int front = ContextCompat.getColor(getContext(),
                android.R.color.white);
        int back = ContextCompat.getColor(getContext(),
                R.color.colorAccent);

        // Selected means white icon and text on the accent background; unselected swaps the two
        // colours, giving accent on white.
        if (!selected) {
            int aux = back;
            back = front;
            front = aux;
        }
        this.icon.setColorFilter(front);
        this.label.setTextColor(front);
        this.setBackgroundColor(back);

        refresh();
    }

    public void refresh() {
        // Only the selected tab with a cheer clears its notification types, which marks
        // them as seen.
        if (this.cheer != null && this.selected)
            CheerNotification.removeAll(this.cheer, this.notificationTypes);

        updateBadge();
    }

    /**
     * return the amount of notifications
     * @return int amount of notifications
     */
    private int getNotificationsCount() {
        if (this.cheer != null)
            return CheerNotification.totalCount(this.cheer, this.notificationTypes);

        return 0;
    }

    private void updateBadge() {
        int count = getNotificationsCount();
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.notification_tab_count_background);
        TextView text = (TextView) findViewById(R.id.txv_item_tab_notification_count);
        // The selected tab hides the badge whatever the count; for a selected tab with a cheer,
        // refresh has just removed its types anyway.
        if (!this.selected && count > 0) {
            bg.setVisibility(VISIBLE);
            text.setVisibility(VISIBLE);
            text.setText(String.valueOf(count));
        } else {
            bg.setVisibility(GONE);
            text.setVisibility(GONE);
        }
    }



    /**
     * interface to observe the item click event
     */
    public interface TabItemListener {
        void onTabClicked(TabItem item);
    }
}

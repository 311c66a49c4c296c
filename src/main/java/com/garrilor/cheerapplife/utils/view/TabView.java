/*
 * Horizontal tab bar that lays out TabItems at equal widths, keeps one of them selected and tells
 * registered TabSelectListeners which tab was chosen. setItems adds the items, makes itself their
 * observer and selects the first. Clicks come back through onTabClicked, which deselects every
 * item before selecting the clicked one.
 */
package com.garrilor.cheerapplife.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrilor.cheerapplife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab View component, that contains items to display in a view with tabs
 */
public class TabView extends FrameLayout implements TabItem.TabItemListener {

    private List<TabItem> items;
    private List<TabSelectListener> listeners = new ArrayList<>();

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_tab, this);
    }

    public void addListener(TabSelectListener listener) {
        // Duplicates are ignored, so each listener is notified once per selection.
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    public void removeListener(TabSelectListener listener) {
        this.listeners.remove(listener);
    }

    public void notifySelected(TabItem item) {
        for (TabSelectListener listener : this.listeners) {
            listener.onTabSelected(item);
        }
    }

    public void setItems(List<TabItem> items) {
        this.items = items;

        // add the items to the container
        LinearLayout container = (LinearLayout) this.findViewById(R.id.lay_view_tab_container);
        // With weightSum equal to the item count and each item weighted 1, every tab gets an equal
        // share; e.g. 4 tabs take a quarter each.
        container.setWeightSum(items.size());

        for (int i = 0; i < items.size(); i++) {
            TabItem item = items.get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            item.setLayoutParams(params);
            item.setObserver(this);

            container.addView(item);
        }

        // Selecting the first item notifies listeners, so those added before setItems receive the
        // first selection.
        if (!items.isEmpty())
            this.onTabClicked(items.get(0));
    }

    public TabItem getSelectedTab() {
        for (TabItem tab : this.items) {
            if (tab.isTabSelected())
                return tab;
        }
        return null;
    }

    /**
     * Listener internal handler
     * @param tabItem item that was selected
     */
    @Override
    public void onTabClicked(TabItem tabItem) {
        // set all items as not selected
        for (TabItem item : this.items) {
            // setSelected also calls refresh on each item, so the newly selected tab clears its
            // pending notifications and hides its badge.
            item.setSelected(false);
        }

        // set the clicked item as selected and notify
        tabItem.setSelected(true);
        this.notifySelected(tabItem);
    }

    public void selectTab(int position) {
        // position must be an index into the list given to setItems.
        this.onTabClicked(this.items.get(position));
    }

    public void refreshAll() {
        for (TabItem tab : this.items) {
            tab.refresh();
        }
    }

    /**
     * interface to observe the tab clicked items
     */
    public interface TabSelectListener {
        void onTabSelected(TabItem item);
    }
}

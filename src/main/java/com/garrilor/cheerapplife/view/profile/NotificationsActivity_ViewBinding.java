/*
 * Assigns backBtn and recyclerView of NotificationsActivity from a source view by id, through
 * required lookups that check the view's class. Each lookup throws if the id is missing or the
 * type differs, and lookup order only decides which failure surfaces first.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class NotificationsActivity_ViewBinding implements Unbinder {
    private NotificationsActivity target;

    public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
        this.target = target;

        target.backBtn = Utils.findRequiredViewAsType(source, R.id.notifications_back_btn, "field 'backBtn'", ImageButton.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

/*
 * Assigns the two view fields of BloquedActivity from a source view by id, each through
 * Utils.findRequiredViewAsType, which throws when the id is absent or the view is not of the named
 * class; the quoted field name describes the failing field.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class BloquedActivity_ViewBinding implements Unbinder {
    private BloquedActivity target;

    public BloquedActivity_ViewBinding(BloquedActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.blocked_recycler, "field 'recyclerView'", RecyclerView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.blocked_back_btn, "field 'backBtn'", ImageButton.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

/*
 * Assigns backBtn and recyclerView of FaqProfileActivity from a source view by id. Each lookup is
 * required and type-checked, and it throws if the view is missing or is not an ImageButton or
 * RecyclerView respectively.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class FaqProfileActivity_ViewBinding implements Unbinder {
    private FaqProfileActivity target;

    public FaqProfileActivity_ViewBinding(FaqProfileActivity target, View source) {
        this.target = target;

        target.backBtn = Utils.findRequiredViewAsType(source, R.id.faq_back_btn, "field 'backBtn'", ImageButton.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.faq_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}

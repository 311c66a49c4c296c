/*
 * Binds the two views of InAppPurchaseActivity by id from the given root view, and clears them
 * again on unbind. findRequiredViewAsType throws when a view is missing or has another type, and
 * names the field in its message.
 */
package com.garrilor.cheerapplife.view.cheer.inapppurchase;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class InAppPurchaseActivity_ViewBinding implements Unbinder {
    private InAppPurchaseActivity target;

    public InAppPurchaseActivity_ViewBinding(InAppPurchaseActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_in_app_purchase, "field 'recyclerView'", RecyclerView.class);
        target.refuseButton = Utils.findRequiredViewAsType(source, R.id.in_app_purchase_btn_refuse, "field 'refuseButton'", Button.class);
    }

    @Override
    public void unbind() {
        InAppPurchaseActivity target = this.target;
        // A second unbind returns here, because target was set to null by the first.
        if (target == null) {
            return;
        }
        this.target = null;
        target.recyclerView = null;
        target.refuseButton = null;
    }

}

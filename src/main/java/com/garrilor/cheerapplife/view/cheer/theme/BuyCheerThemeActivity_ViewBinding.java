/*
 * Binds BuyCheerThemeActivity's backBtn to the discard button in the layout and clears it again on
 * unbind. The target reference is dropped on the first unbind, so a second call throws
 * IllegalStateException.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class BuyCheerThemeActivity_ViewBinding implements Unbinder {
    private BuyCheerThemeActivity target;

    public BuyCheerThemeActivity_ViewBinding(BuyCheerThemeActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails, naming the quoted field, when the id is missing from the
        // layout or the view is not a Button.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.buy_cheer_theme_btn_discard, "field 'backBtn'", Button.class);
    }

    @Override
    public void unbind() {
        BuyCheerThemeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backBtn = null;
    }
}

/*
 * Connects the cancel and purchase button fields of ExtraCheerTimeActivity to their views and
 * releases them again. Each lookup fails when its id is missing or has another type. unbind can
 * run once, and a second call throws IllegalStateException.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class ExtraCheerTimeActivity_ViewBinding implements Unbinder
{
    private ExtraCheerTimeActivity target;

    public ExtraCheerTimeActivity_ViewBinding(ExtraCheerTimeActivity target, View source)
    {
        this.target = target;

        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.extra_time_cancel_cheers_button, "field 'cancelBtn'", Button.class);
        target.purchaseBtn = Utils.findRequiredViewAsType(source, R.id.extra_time_cheers_purchase_button, "field 'purchaseBtn'", Button.class);
    }

    @Override
    public void unbind()
    {
        ExtraCheerTimeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cancelBtn = null;
        target.purchaseBtn = null;
    }
}

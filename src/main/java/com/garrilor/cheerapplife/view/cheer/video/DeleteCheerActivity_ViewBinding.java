/*
 * Connects the cancel and delete button fields of DeleteCheerActivity to their views and clears
 * them again. Each lookup fails when its id is missing or has another type. unbind works once, and
 * a second call throws IllegalStateException.
 */
package com.garrilor.cheerapplife.view.cheer.video;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class DeleteCheerActivity_ViewBinding implements Unbinder
{
    private DeleteCheerActivity target;

    public DeleteCheerActivity_ViewBinding(DeleteCheerActivity target, View source)
    {
        this.target = target;

        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_cheers_button, "field 'cancelBtn'", Button.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_cheers_button, "field 'deleteBtn'", Button.class);
    }

    @Override
    public void unbind()
    {
        DeleteCheerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cancelBtn = null;
        target.deleteBtn = null;
    }
}

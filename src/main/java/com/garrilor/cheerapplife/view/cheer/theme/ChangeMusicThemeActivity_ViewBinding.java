/*
 * Binds ChangeMusicThemeActivity's discard, back and confirm buttons to their layout views by id
 * and sets them to null on unbind. Each lookup casts the view to the field's type. unbind works
 * once; a second call throws IllegalStateException.
 */
package com.garrilor.cheerapplife.view.cheer.theme;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class ChangeMusicThemeActivity_ViewBinding implements Unbinder {
    private ChangeMusicThemeActivity target;

    public ChangeMusicThemeActivity_ViewBinding(ChangeMusicThemeActivity target, View source) {
        this.target = target;

        target.discardBtn = Utils.findRequiredViewAsType(source, R.id.change_music_theme_btn_discard, "field 'discardBtn'", Button.class);
        // The back control is an ImageButton, unlike the other two, so it is cast to a different
        // type.
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.change_music_back_button, "field 'backBtn'", ImageButton.class);
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.change_music_theme_btn_confirm, "field 'confirmBtn'", Button.class);
    }

    @Override
    public void unbind() {
        ChangeMusicThemeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the check above catches any later unbind.
        this.target = null;

        target.discardBtn = null;
        target.backBtn = null;
        target.confirmBtn = null;
    }
}

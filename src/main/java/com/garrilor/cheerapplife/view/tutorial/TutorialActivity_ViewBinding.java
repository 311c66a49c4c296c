/*
 * Connects TutorialActivity's two view fields to views found inside a source view, and later
 * clears them. The constructor looks up each id and casts it to the field's type; unbind nulls the
 * fields and the stored target, so a second unbind throws.
 */
package com.garrilor.cheerapplife.view.tutorial;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, and puts the quoted field
    // description in that error.
    target.btnOmit = Utils.findRequiredViewAsType(source, R.id.tutorial_btn_omit, "field 'btnOmit'", Button.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.tutoral_page_container, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // A null target means unbind already ran once, so repeat calls fail here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOmit = null;
    target.viewPager = null;
  }
}

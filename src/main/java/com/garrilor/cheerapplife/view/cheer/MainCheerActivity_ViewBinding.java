/*
 * Wires the views of a MainCheerActivity layout into the activity's fields and later releases the
 * link to the activity. The constructor looks up each view by id under the given root view and
 * casts it to the field's type. Butter Knife's findRequiredViewAsType throws if an id is missing,
 * and the message names the field. unbind may run only once, because a second call finds target
 * already cleared and throws.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.NonSwipeableViewPager;
import com.garrilor.cheerapplife.utils.view.TabView;

public class MainCheerActivity_ViewBinding implements Unbinder {
  private MainCheerActivity target;

  public MainCheerActivity_ViewBinding(MainCheerActivity target, View source) {
    this.target = target;

    target.tabView = Utils.findRequiredViewAsType(source, R.id.main_cheer_tab, "field 'tabView'", TabView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_cheer_viewPager, "field 'viewPager'", NonSwipeableViewPager.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.main_cheer_finish, "field 'finishBtn'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.main_cheer_back_button, "field 'backBtn'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.main_cheer_title, "field 'title'", TextView.class);
    target.editBtn = Utils.findRequiredViewAsType(source, R.id.main_cheer_edit_btn, "field 'editBtn'", ImageButton.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.main_cheer_footer, "field 'footer'", CardView.class);
  }

  @Override
  public void unbind() {
    // The null check turns a repeated unbind into an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only the reference to the activity is dropped; the view fields already assigned on the
    // activity keep their values.
    target = null;
  }
}

/*
 * Connects MainActivity's annotated view fields to the views in its layout and disconnects them
 * again. The constructor looks up each id in source and casts the view to the field's type;
 * ButterKnife fails if a required view is missing and uses the quoted field name in that error.
 * unbind clears the target first and then nulls every field, so a second call throws
 * IllegalStateException.
 */
package com.garrilor.cheerapplife.view.main;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.TabView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // These assignments work because MainActivity declares its bound fields package-visible rather
    // than private.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_main_videocheers, "field 'recyclerView'", RecyclerView.class);
    target.layVideoCheers = Utils.findRequiredViewAsType(source, R.id.lay_main_videocheers, "field 'layVideoCheers'", LinearLayout.class);
    target.layEmpty = Utils.findRequiredViewAsType(source, R.id.lay_main_empty, "field 'layEmpty'", ConstraintLayout.class);
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_main, "field 'tabView'", TabView.class);
    target.addNewCheer = Utils.findRequiredViewAsType(source, R.id.lay_add_new_cheer, "field 'addNewCheer'", ImageView.class);
    target.eventsBtn = Utils.findRequiredViewAsType(source, R.id.main_events_btn, "field 'eventsBtn'", ImageButton.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.main_profile_layout, "field 'profileLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.layVideoCheers = null;
    target.layEmpty = null;
    target.tabView = null;
    target.addNewCheer = null;
    target.eventsBtn = null;
    target.profileLayout = null;
  }
}

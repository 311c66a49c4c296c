/*
 * Looks up the splash screen's back and start buttons by id in the given root view and assigns
 * them to the activity's fields. unbind forgets the activity and throws if called a second time.
 */
package com.garrilor.cheerapplife.view.cheer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class SplashCheerActivity_ViewBinding implements Unbinder {
  private SplashCheerActivity target;

  public SplashCheerActivity_ViewBinding(SplashCheerActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.splash_cheers_back_button, "field 'backBtn'", ImageButton.class);
    target.startBtn = Utils.findRequiredViewAsType(source, R.id.splash_cheers_button, "field 'startBtn'", Button.class);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}

/*
 * Binds the views named in UserProfileActivity's @BindView fields and releases them again. The
 * constructor looks up each view by id in the source view and assigns it to the activity's
 * matching field, checking its type. Butter Knife finds this class by its name when
 * ButterKnife.bind(this) runs in onCreate. unbind drops the activity reference, then sets every
 * bound field to null.
 */
package com.garrilor.cheerapplife.view.profile;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private UserProfileActivity target;

  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view has another type. The fields are written directly, which is why the activity leaves
    // them non-private.
    target.confButton = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_conf_button, "field 'confButton'", ImageButton.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_edit_button, "field 'editButton'", ImageButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.usernameTxv = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_username_txv, "field 'usernameTxv'", TextView.class);
    target.descriptionTxv = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_info_txv, "field 'descriptionTxv'", TextView.class);
    target.birthTxv = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_date, "field 'birthTxv'", TextView.class);
    target.minutesTxv = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_minutes, "field 'minutesTxv'", TextView.class);
    target.extraTimeTxv = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_extra_time, "field 'extraTimeTxv'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_rounded_image, "field 'imageView'", ImageView.class);
    target.numVideos = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_videocheers, "field 'numVideos'", TextView.class);
    target.myCheers = Utils.findRequiredViewAsType(source, R.id.my_cheers_button, "field 'myCheers'", LinearLayout.class);
    target.addNewCheer = Utils.findRequiredViewAsType(source, R.id.lay_add_new_cheer, "field 'addNewCheer'", ImageView.class);
    target.cheersTitle = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_my_cheers, "field 'cheersTitle'", TextView.class);
    target.bottomTab = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_bottom_view, "field 'bottomTab'", LinearLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_back_btn, "field 'backBtn'", ImageButton.class);
    target.blockBtn = Utils.findRequiredViewAsType(source, R.id.activity_user_profile_block_button, "field 'blockBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileActivity target = this.target;
    // A second call to unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a later call sees null and throws.
    this.target = null;

    // After this the activity no longer holds references to its views; any use of these fields
    // would now hit null.
    target.confButton = null;
    target.editButton = null;
    target.recyclerView = null;
    target.usernameTxv = null;
    target.descriptionTxv = null;
    target.birthTxv = null;
    target.minutesTxv = null;
    target.extraTimeTxv = null;
    target.imageView = null;
    target.numVideos = null;
    target.myCheers = null;
    target.addNewCheer = null;
    target.cheersTitle = null;
    target.bottomTab = null;
    target.backBtn = null;
    target.blockBtn = null;
  }
}

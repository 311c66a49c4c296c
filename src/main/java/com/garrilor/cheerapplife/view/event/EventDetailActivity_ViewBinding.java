/*
 * Connects EventDetailActivity's view fields to views found by id under the given root, and clears
 * them again on unbind. Each lookup goes through Utils.findRequiredViewAsType with a field
 * description for its error text. This makes a missing or mistyped view fail during construction
 * rather than later. unbind works once; a second call throws because target is already cleared.
 */
package com.garrilor.cheerapplife.view.event;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.TabView;

public class EventDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind, after which it is null and marks the bindings as
   * cleared.
   */
  private EventDetailActivity target;

  /**
   * Runs every lookup eagerly, so all eleven fields are set before any of them is used.
   */
  public EventDetailActivity_ViewBinding(EventDetailActivity target, View source) {
    this.target = target;

    target.tabView = Utils.findRequiredViewAsType(source, R.id.event_detail_tab, "field 'tabView'", TabView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.event_detail_image, "field 'coverImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.event_detail_event_title_editText, "field 'title'", TextInputEditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.event_detail_description_editText, "field 'description'", TextInputEditText.class);
    target.dateTitle = Utils.findRequiredViewAsType(source, R.id.event_detail_date_title, "field 'dateTitle'", TextView.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.event_detail_date_layout, "field 'dateLayout'", ConstraintLayout.class);
    target.dateTxt = Utils.findRequiredViewAsType(source, R.id.event_detail_date_textView, "field 'dateTxt'", TextView.class);
    target.repeatedSwich = Utils.findRequiredViewAsType(source, R.id.event_detail_swich, "field 'repeatedSwich'", Switch.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.event_detail_cancel_btn, "field 'cancelBtn'", Button.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.event_detail_save_btn, "field 'saveBtn'", Button.class);
    target.screenTitle = Utils.findRequiredViewAsType(source, R.id.event_detail_title, "field 'screenTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    EventDetailActivity target = this.target;
    // This check is what makes a repeated unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind is rejected even if nulling the
    // fields is interrupted.
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.tabView = null;
    target.coverImage = null;
    target.title = null;
    target.description = null;
    target.dateTitle = null;
    target.dateLayout = null;
    target.dateTxt = null;
    target.repeatedSwich = null;
    target.cancelBtn = null;
    target.saveBtn = null;
    target.screenTitle = null;
  }
}

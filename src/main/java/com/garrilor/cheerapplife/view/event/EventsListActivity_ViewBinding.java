/*
 * Connects EventsListActivity's five view fields to views found by id under the given root, and
 * nulls them in unbind. Each lookup fails during construction if a view is missing or has the
 * wrong type. unbind can run only once, because the cleared target makes a second call throw
 * IllegalStateException.
 */
package com.garrilor.cheerapplife.view.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrilor.cheerapplife.R;
import com.garrilor.cheerapplife.utils.view.MonthSelector;

public class EventsListActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that null value is the check against a repeated unbind.
   */
  private EventsListActivity target;

  public EventsListActivity_ViewBinding(EventsListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.events_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.addContactBtn = Utils.findRequiredViewAsType(source, R.id.events_add_contact_btn, "field 'addContactBtn'", Button.class);
    target.addEventBtn = Utils.findRequiredViewAsType(source, R.id.events_add_event_btn, "field 'addEventBtn'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.events_list_back_button, "field 'backButton'", ImageButton.class);
    target.monthSelector = Utils.findRequiredViewAsType(source, R.id.events_list_month_selector, "field 'monthSelector'", MonthSelector.class);
  }

  @Override
  public void unbind() {
    EventsListActivity target = this.target;
    // A second unbind reaches this line with target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the object counts as unbound from this point on.
    this.target = null;

    target.recyclerView = null;
    target.addContactBtn = null;
    target.addEventBtn = null;
    target.backButton = null;
    target.monthSelector = null;
  }
}

/*
 * Binds the seven views of an AdapterEvents.ViewHolderEvent card into its fields and clears them
 * on unbind. Each lookup checks both the id and the expected view type against the inflated
 * item_list_events layout.
 */
package com.solnobex.atenea360.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class AdapterEvents$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterEvents.ViewHolderEvent target;

  @UiThread
  public AdapterEvents$ViewHolderEvent_ViewBinding(AdapterEvents.ViewHolderEvent target,
      View source) {
    this.target = target;

    // The declared classes must match the layout. For example, backgroundItem must be an ImageView
    // and eventButton a RelativeLayout, or the lookup throws when the holder is created.
    target.backgroundItem = Utils.findRequiredViewAsType(source, R.id.backgroundItem, "field 'backgroundItem'", ImageView.class);
    target.eventDayOfWeek = Utils.findRequiredViewAsType(source, R.id.eventDayOfWeek, "field 'eventDayOfWeek'", TextView.class);
    target.eventDayOfMonth = Utils.findRequiredViewAsType(source, R.id.eventDayOfMonth, "field 'eventDayOfMonth'", TextView.class);
    target.eventMonth = Utils.findRequiredViewAsType(source, R.id.eventMonth, "field 'eventMonth'", TextView.class);
    target.eventName = Utils.findRequiredViewAsType(source, R.id.eventName, "field 'eventName'", TextView.class);
    // eventSync is looked up like the rest, so its id has to exist in the layout even though the
    // shown adapter never sets its text.
    target.eventSync = Utils.findRequiredViewAsType(source, R.id.eventSync, "field 'eventSync'", TextView.class);
    target.eventButton = Utils.findRequiredViewAsType(source, R.id.eventButton, "field 'eventButton'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterEvents.ViewHolderEvent target = this.target;
    // Guards against a second unbind. After the first call target is null, so the call throws
    // instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the holder's fields, so any further unbind fails at the check
    // above.
    this.target = null;

    target.backgroundItem = null;
    target.eventDayOfWeek = null;
    target.eventDayOfMonth = null;
    target.eventMonth = null;
    target.eventName = null;
    target.eventSync = null;
    target.eventButton = null;
  }
}

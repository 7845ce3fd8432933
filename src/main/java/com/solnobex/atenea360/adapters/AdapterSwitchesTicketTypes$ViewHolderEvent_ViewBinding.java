/*
 * Binds an AdapterSwitchesTicketTypes.ViewHolderEvent: it finds the text label and the switch in
 * an item_switch row, writes them into the holder, and clears them on unbind.
 */
package com.solnobex.atenea360.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class AdapterSwitchesTicketTypes$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterSwitchesTicketTypes.ViewHolderEvent target;

  @UiThread
  public AdapterSwitchesTicketTypes$ViewHolderEvent_ViewBinding(AdapterSwitchesTicketTypes.ViewHolderEvent target,
      View source) {
    this.target = target;

    // Uses the same ids as the complements row because both adapters inflate item_switch. Both ids
    // must stay in that layout, with matching types.
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.switchItem = Utils.findRequiredViewAsType(source, R.id.switchItem, "field 'switchItem'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterSwitchesTicketTypes.ViewHolderEvent target = this.target;
    // Rejects a repeated unbind. target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.switchItem = null;
  }
}

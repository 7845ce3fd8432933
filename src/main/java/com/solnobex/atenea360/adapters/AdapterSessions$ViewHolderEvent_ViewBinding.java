/*
 * Binds an AdapterSessions.ViewHolderEvent: it finds the hour text and its LinearLayout container
 * in the item view, assigns them, and clears both on unbind.
 */
package com.solnobex.atenea360.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class AdapterSessions$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterSessions.ViewHolderEvent target;

  @UiThread
  public AdapterSessions$ViewHolderEvent_ViewBinding(AdapterSessions.ViewHolderEvent target,
      View source) {
    this.target = target;

    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
    // lnHour must be a LinearLayout in item_session, or the lookup throws when the holder is
    // built.
    target.lnHour = Utils.findRequiredViewAsType(source, R.id.lnHour, "field 'lnHour'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterSessions.ViewHolderEvent target = this.target;
    // Only the first unbind succeeds. Later calls throw because target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHour = null;
    target.lnHour = null;
  }
}

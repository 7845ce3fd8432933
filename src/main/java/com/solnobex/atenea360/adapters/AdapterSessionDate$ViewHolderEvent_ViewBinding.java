/*
 * Connects a ViewHolderEvent to its views. The constructor looks up each view under source and
 * stores it in a holder field, and unbind sets those same fields back to null. The holder is kept
 * in target between the two calls, so unbind works only after construction and only once.
 */
package com.solnobex.atenea360.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

/**
 * Fills tvDay, tvMonth and rvHours from item_session_date. Each lookup throws if the id is missing
 * or has another view type.
 */
public class AdapterSessionDate$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterSessionDate.ViewHolderEvent target;

  @UiThread
  public AdapterSessionDate$ViewHolderEvent_ViewBinding(AdapterSessionDate.ViewHolderEvent target,
      View source) {
    this.target = target;

    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
    target.tvMonth = Utils.findRequiredViewAsType(source, R.id.tvMonth, "field 'tvMonth'", TextView.class);
    target.rvHours = Utils.findRequiredViewAsType(source, R.id.rvHours, "field 'rvHours'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterSessionDate.ViewHolderEvent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a second unbind hits the check above and throws
    // instead of running again.
    this.target = null;

    target.tvDay = null;
    target.tvMonth = null;
    target.rvHours = null;
  }
}

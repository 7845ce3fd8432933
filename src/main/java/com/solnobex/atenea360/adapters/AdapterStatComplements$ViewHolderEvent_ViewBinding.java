/*
 * Connects an AdapterStatComplements ViewHolderEvent to its two text views. The constructor stores
 * each view found under source in the holder, and unbind nulls them again, once, through the
 * holder kept in target.
 */
package com.solnobex.atenea360.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

/**
 * Fills tvText and tvPrice from item_stat_complement. Each lookup throws if the id is missing or
 * has another view type.
 */
public class AdapterStatComplements$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterStatComplements.ViewHolderEvent target;

  @UiThread
  public AdapterStatComplements$ViewHolderEvent_ViewBinding(AdapterStatComplements.ViewHolderEvent target,
      View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterStatComplements.ViewHolderEvent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A null target marks the binding as used up, so a repeated unbind throws instead of clearing
    // the fields twice.
    this.target = null;

    target.tvText = null;
    target.tvPrice = null;
  }
}

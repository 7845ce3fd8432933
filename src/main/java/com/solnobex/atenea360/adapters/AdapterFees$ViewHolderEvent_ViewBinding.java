/*
 * Connects an AdapterFees.ViewHolderEvent to the views inside its row. The constructor looks up
 * each id in the row and writes the view into the holder's fields, and unbind clears those fields
 * again. ButterKnife.bind, called from the holder's constructor, is what creates this object.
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
 * Fills the holder's five views from item_fee. Each lookup throws if the id is missing or has
 * another view type.
 */
public class AdapterFees$ViewHolderEvent_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it is null once unbind has run.
   */
  private AdapterFees.ViewHolderEvent target;

  /**
   * source is the row view that the holder passed to ButterKnife.bind. The lookups touch views, so
   * this runs on the main thread.
   */
  @UiThread
  public AdapterFees$ViewHolderEvent_ViewBinding(AdapterFees.ViewHolderEvent target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tvQuantity, "field 'tvQuantity'", TextView.class);
    target.btAdd = Utils.findRequiredViewAsType(source, R.id.btAdd, "field 'btAdd'", TextView.class);
    target.btRemove = Utils.findRequiredViewAsType(source, R.id.btRemove, "field 'btRemove'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterFees.ViewHolderEvent target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the holder from holding on to the row's views.
    target.tvName = null;
    target.tvPrice = null;
    target.tvQuantity = null;
    target.btAdd = null;
    target.btRemove = null;
  }
}

/*
 * Binds the views of one AdapterComplements.ViewHolderEvent. The constructor finds the label and
 * the switch inside the item view and writes them into the holder's fields, and unbind clears
 * those fields again.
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

public class AdapterComplements$ViewHolderEvent_ViewBinding implements Unbinder {
  private AdapterComplements.ViewHolderEvent target;

  @UiThread
  public AdapterComplements$ViewHolderEvent_ViewBinding(AdapterComplements.ViewHolderEvent target,
      View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing from the layout or the view
    // has another type. The quoted text names the field in that error.
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    target.switchItem = Utils.findRequiredViewAsType(source, R.id.switchItem, "field 'switchItem'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterComplements.ViewHolderEvent target = this.target;
    // unbind works once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
    target.switchItem = null;
  }
}

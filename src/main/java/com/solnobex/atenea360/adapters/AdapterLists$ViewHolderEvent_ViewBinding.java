/*
 * Connects an AdapterLists.ViewHolderEvent to the views inside its row. The constructor looks up
 * each id in the row and writes the view into the holder's fields, including the LinearLayout
 * lnList, and unbind clears them. ButterKnife.bind in the holder's constructor creates this
 * object.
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

/**
 * Fills the holder's five views from item_list. Each lookup throws if the id is missing or has
 * another view type.
 */
public class AdapterLists$ViewHolderEvent_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it is null once unbind has run.
   */
  private AdapterLists.ViewHolderEvent target;

  /**
   * source is the row view that the holder passed to ButterKnife.bind. The view lookups belong on
   * the main thread.
   */
  @UiThread
  public AdapterLists$ViewHolderEvent_ViewBinding(AdapterLists.ViewHolderEvent target,
      View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvListName = Utils.findRequiredViewAsType(source, R.id.tvListName, "field 'tvListName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
    target.tvAssistants = Utils.findRequiredViewAsType(source, R.id.tvAssistants, "field 'tvAssistants'", TextView.class);
    target.lnList = Utils.findRequiredViewAsType(source, R.id.lnList, "field 'lnList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterLists.ViewHolderEvent target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the holder from holding on to the row's views, including the
    // clickable lnList.
    target.tvName = null;
    target.tvListName = null;
    target.tvCode = null;
    target.tvAssistants = null;
    target.lnList = null;
  }
}

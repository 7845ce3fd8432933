/*
 * Binds a ListsActivity's back button, two tab-like buttons, a search field, two lists and their
 * swipe-to-refresh containers, and wires three click handlers. The decor view is the default
 * search root. Lookups throw at once on a missing view or a wrong type. The clickable views are
 * held privately so unbind can remove their listeners after the activity's fields are cleared.
 */
package com.solnobex.atenea360.presentation.event;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class ListsActivity_ViewBinding implements Unbinder {
  private ListsActivity target;

  /**
   * Same object as target.ivBack, kept for listener removal in unbind.
   */
  private View view2131361911;

  /**
   * Same role as the field above, for btList.
   */
  private View view2131361838;

  /**
   * Same role as the field above, for btTickets.
   */
  private View view2131361841;

  @UiThread
  public ListsActivity_ViewBinding(ListsActivity target) {
    // Needs setContentView done first, or the decor view holds none of these ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListsActivity_ViewBinding(final ListsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onIvBackClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131361911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvBackClicked();
      }
    });
    // lineList and LineTickets are bound as plain View with no cast, so the layout may use any
    // view type for them.
    target.lineList = Utils.findRequiredView(source, R.id.lineList, "field 'lineList'");
    // Each button has its own handler with no arguments, unlike a single shared handler that
    // receives the view.
    view = Utils.findRequiredView(source, R.id.btList, "field 'btList' and method 'onBtListClicked'");
    target.btList = Utils.castView(view, R.id.btList, "field 'btList'", LinearLayout.class);
    view2131361838 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtListClicked();
      }
    });
    target.LineTickets = Utils.findRequiredView(source, R.id.LineTickets, "field 'LineTickets'");
    view = Utils.findRequiredView(source, R.id.btTickets, "field 'btTickets' and method 'onBtTicketsClicked'");
    target.btTickets = Utils.castView(view, R.id.btTickets, "field 'btTickets'", LinearLayout.class);
    view2131361841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtTicketsClicked();
      }
    });
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", EditText.class);
    target.rvTickets = Utils.findRequiredViewAsType(source, R.id.rvTickets, "field 'rvTickets'", RecyclerView.class);
    target.rvLists = Utils.findRequiredViewAsType(source, R.id.rvLists, "field 'rvLists'", RecyclerView.class);
    target.swipeTickets = Utils.findRequiredViewAsType(source, R.id.swipeTickets, "field 'swipeTickets'", SwipeRefreshLayout.class);
    target.swipeLists = Utils.findRequiredViewAsType(source, R.id.swipeLists, "field 'swipeLists'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local variable because the field is nulled next.
    ListsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.lineList = null;
    target.btList = null;
    target.LineTickets = null;
    target.btTickets = null;
    target.etSearch = null;
    target.rvTickets = null;
    target.rvLists = null;
    target.swipeTickets = null;
    target.swipeLists = null;

    // Removing the listeners, which capture the activity, stops these views from keeping it
    // reachable.
    view2131361911.setOnClickListener(null);
    view2131361911 = null;
    view2131361838.setOnClickListener(null);
    view2131361838 = null;
    view2131361841.setOnClickListener(null);
    view2131361841 = null;
  }
}

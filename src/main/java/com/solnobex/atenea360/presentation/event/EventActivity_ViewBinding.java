/*
 * Binds the views of an EventActivity's layout to its fields and routes clicks on three of them to
 * one handler; unbind clears all of it once. The one-argument constructor searches from the
 * window's decor view. Lookups throw at once if a view is missing or of another type, so every
 * field set here is non-null until unbind. The clickable views are also kept privately so their
 * listeners can be removed after the activity's fields are nulled. All three listeners call
 * onViewClicked with the clicked view, so the activity must tell them apart by the view it
 * receives.
 */
package com.solnobex.atenea360.presentation.event;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.solnobex.atenea360.R;

public class EventActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind call then throws.
   */
  private EventActivity target;

  /**
   * Same object as target.ivBack, held so unbind can still detach its listener after the
   * activity's field is cleared.
   */
  private View view2131361911;

  /**
   * Same role as the field above, for ivConfig.
   */
  private View view2131361916;

  /**
   * Same role as the field above, for checkIn.
   */
  private View view2131361850;

  @UiThread
  public EventActivity_ViewBinding(EventActivity target) {
    // The decor view holds the activity's views only once its content view is set, so binding must
    // come after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventActivity_ViewBinding(final EventActivity target, View source) {
    this.target = target;

    View view;
    target.backgroundItem = Utils.findRequiredViewAsType(source, R.id.backgroundItem, "field 'backgroundItem'", ImageView.class);
    target.tvEventDate = Utils.findRequiredViewAsType(source, R.id.tvEventDate, "field 'tvEventDate'", TextView.class);
    // Fetched untyped because this view gets both a field and a listener; castView then checks its
    // type against ImageView.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131361911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike a handler that takes no arguments, this one receives the clicked view, because
        // ivBack, ivConfig and checkIn all share it.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivConfig, "field 'ivConfig' and method 'onViewClicked'");
    target.ivConfig = Utils.castView(view, R.id.ivConfig, "field 'ivConfig'", ImageView.class);
    view2131361916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Field and id names differ here (eventHeader against event_header), so a rename must change
    // both the field and this id.
    target.eventHeader = Utils.findRequiredViewAsType(source, R.id.event_header, "field 'eventHeader'", RelativeLayout.class);
    target.tvPeople = Utils.findRequiredViewAsType(source, R.id.tvPeople, "field 'tvPeople'", TextView.class);
    target.tvTicketsLeft = Utils.findRequiredViewAsType(source, R.id.tvTicketsLeft, "field 'tvTicketsLeft'", TextView.class);
    target.tvTicketsTotal = Utils.findRequiredViewAsType(source, R.id.tvTicketsTotal, "field 'tvTicketsTotal'", TextView.class);
    target.tvListsLeft = Utils.findRequiredViewAsType(source, R.id.tvListsLeft, "field 'tvListsLeft'", TextView.class);
    target.tvListsTotal = Utils.findRequiredViewAsType(source, R.id.tvListsTotal, "field 'tvListsTotal'", TextView.class);
    // Same field-and-id mismatch as eventHeader: ticketsInfo against tickets_info.
    target.ticketsInfo = Utils.findRequiredViewAsType(source, R.id.tickets_info, "field 'ticketsInfo'", LinearLayout.class);
    // Casting to PieChart means the layout must declare a PieChart under chartGender, or binding
    // throws.
    target.chartGender = Utils.findRequiredViewAsType(source, R.id.chartGender, "field 'chartGender'", PieChart.class);
    target.tvWomen = Utils.findRequiredViewAsType(source, R.id.tvWomen, "field 'tvWomen'", TextView.class);
    target.tvMen = Utils.findRequiredViewAsType(source, R.id.tvMen, "field 'tvMen'", TextView.class);
    target.tv18 = Utils.findRequiredViewAsType(source, R.id.tv18, "field 'tv18'", TextView.class);
    target.tv25 = Utils.findRequiredViewAsType(source, R.id.tv25, "field 'tv25'", TextView.class);
    target.tv35 = Utils.findRequiredViewAsType(source, R.id.tv35, "field 'tv35'", TextView.class);
    target.tv45 = Utils.findRequiredViewAsType(source, R.id.tv45, "field 'tv45'", TextView.class);
    target.chartAge = Utils.findRequiredViewAsType(source, R.id.chartAge, "field 'chartAge'", PieChart.class);
    target.Stats = Utils.findRequiredViewAsType(source, R.id.Stats, "field 'Stats'", LinearLayout.class);
    // checkIn is a TextView used as a button, so the cast is to TextView.
    view = Utils.findRequiredView(source, R.id.checkIn, "field 'checkIn' and method 'onViewClicked'");
    target.checkIn = Utils.castView(view, R.id.checkIn, "field 'checkIn'", TextView.class);
    view2131361850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitleEvent = Utils.findRequiredViewAsType(source, R.id.tvTitleEvent, "field 'tvTitleEvent'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.tvGender, "field 'tvGender'", TextView.class);
    target.lnGender = Utils.findRequiredViewAsType(source, R.id.lnGender, "field 'lnGender'", LinearLayout.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.lnAge = Utils.findRequiredViewAsType(source, R.id.lnAge, "field 'lnAge'", LinearLayout.class);
    target.lnLists = Utils.findRequiredViewAsType(source, R.id.lnLists, "field 'lnLists'", LinearLayout.class);
    target.tvSync = Utils.findRequiredViewAsType(source, R.id.tvSync, "field 'tvSync'", TextView.class);
    target.linearSync = Utils.findRequiredViewAsType(source, R.id.linearSync, "field 'linearSync'", LinearLayout.class);
    target.tv17 = Utils.findRequiredViewAsType(source, R.id.tv17, "field 'tv17'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the method keep using the activity after the field is cleared.
    EventActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundItem = null;
    target.tvEventDate = null;
    target.ivBack = null;
    target.ivConfig = null;
    target.eventHeader = null;
    target.tvPeople = null;
    target.tvTicketsLeft = null;
    target.tvTicketsTotal = null;
    target.tvListsLeft = null;
    target.tvListsTotal = null;
    target.ticketsInfo = null;
    target.chartGender = null;
    target.tvWomen = null;
    target.tvMen = null;
    target.tv18 = null;
    target.tv25 = null;
    target.tv35 = null;
    target.tv45 = null;
    target.chartAge = null;
    target.Stats = null;
    target.checkIn = null;
    target.tvTitleEvent = null;
    target.tvGender = null;
    target.lnGender = null;
    target.tvAge = null;
    target.lnAge = null;
    target.lnLists = null;
    target.tvSync = null;
    target.linearSync = null;
    target.tv17 = null;

    // The listeners capture the activity, so removing them before dropping the references stops
    // these views from keeping it reachable.
    view2131361911.setOnClickListener(null);
    view2131361911 = null;
    view2131361916.setOnClickListener(null);
    view2131361916 = null;
    view2131361850.setOnClickListener(null);
    view2131361850 = null;
  }
}

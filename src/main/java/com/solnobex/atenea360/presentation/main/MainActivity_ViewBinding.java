/*
 * Connects MainActivity's layout views to its fields, sends clicks on three of those views to its
 * handler methods, and undoes all of this on unbind. The constructor looks up each view by id in
 * the given source view and fails if a view is missing or has the wrong type. It keeps the three
 * clickable views so that unbind can later clear their listeners. unbind works once, and a second
 * call throws.
 */
package com.solnobex.atenea360.presentation.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private MainActivity target;

  /**
   * The clickable views are held here so that unbind can remove their listeners after the
   * activity's fields are cleared.
   */
  private View ivExitView;
  private View ivBluetoothView;
  private View mainEventButtonView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.listEvents = Utils.findRequiredViewAsType(source, R.id.list_events, "field 'listEvents'", RecyclerView.class);
    // One lookup serves both the field and the click handler, so the description names both for
    // the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.ivExit, "field 'ivExit' and method 'onIvExitClicked'");
    target.ivExit = Utils.castView(view, R.id.ivExit, "field 'ivExit'", ImageView.class);
    ivExitView = view;
    // The debouncing listener passes only the first of closely repeated clicks on to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvExitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBluetooth, "field 'ivBluetooth' and method 'onIvBluetoothClicked'");
    target.ivBluetooth = Utils.castView(view, R.id.ivBluetooth, "field 'ivBluetooth'", ImageView.class);
    ivBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvBluetoothClicked();
      }
    });
    target.mainBackgroundItem = Utils.findRequiredViewAsType(source, R.id.mainBackgroundItem, "field 'mainBackgroundItem'", ImageView.class);
    target.mainEventDayOfWeek = Utils.findRequiredViewAsType(source, R.id.mainEventDayOfWeek, "field 'mainEventDayOfWeek'", TextView.class);
    target.mainEventDayOfMonth = Utils.findRequiredViewAsType(source, R.id.mainEventDayOfMonth, "field 'mainEventDayOfMonth'", TextView.class);
    target.mainEventMonth = Utils.findRequiredViewAsType(source, R.id.mainEventMonth, "field 'mainEventMonth'", TextView.class);
    target.mainEventName = Utils.findRequiredViewAsType(source, R.id.mainEventName, "field 'mainEventName'", TextView.class);
    target.mainEventSync = Utils.findRequiredViewAsType(source, R.id.mainEventSync, "field 'mainEventSync'", TextView.class);
    // A RelativeLayout acts as the button here, and its clicks go to onViewClicked.
    view = Utils.findRequiredView(source, R.id.mainEventButton, "field 'mainEventButton' and method 'onViewClicked'");
    target.mainEventButton = Utils.castView(view, R.id.mainEventButton, "field 'mainEventButton'", RelativeLayout.class);
    mainEventButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is set to null just below, so any later unbind call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listEvents = null;
    target.ivExit = null;
    target.ivBluetooth = null;
    target.mainBackgroundItem = null;
    target.mainEventDayOfWeek = null;
    target.mainEventDayOfMonth = null;
    target.mainEventMonth = null;
    target.mainEventName = null;
    target.mainEventSync = null;
    target.mainEventButton = null;

    // Removing the listeners drops each view's reference to the activity through the anonymous
    // listener that captured target.
    ivExitView.setOnClickListener(null);
    ivExitView = null;
    ivBluetoothView.setOnClickListener(null);
    ivBluetoothView = null;
    mainEventButtonView.setOnClickListener(null);
    mainEventButtonView = null;
  }
}

package com.solnobex.atenea360.presentation.event;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

/**
 * Connects the fields of a BluetoothScannerActivity to views in its layout by id, and later clears
 * those fields. Each instance binds one target and can be unbound once.
 */
public class BluetoothScannerActivity_ViewBinding implements Unbinder {
  private BluetoothScannerActivity target;

  @UiThread
  public BluetoothScannerActivity_ViewBinding(BluetoothScannerActivity target) {
    // With no explicit source, views are looked up under the window's decor view, so the
    // activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothScannerActivity_ViewBinding(BluetoothScannerActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has the
    // wrong type, so a layout that drops one of these ids breaks construction.
    target.etWaiting = Utils.findRequiredViewAsType(source, R.id.etWaiting, "field 'etWaiting'", EditText.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.btAssistants = Utils.findRequiredViewAsType(source, R.id.btAssistants, "field 'btAssistants'", TextView.class);
    target.ivCloseError = Utils.findRequiredViewAsType(source, R.id.ivCloseError, "field 'ivCloseError'", ImageView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    target.scanResult = Utils.findRequiredViewAsType(source, R.id.scanResult, "field 'scanResult'", LinearLayout.class);
    target.imageInfoComplements = Utils.findRequiredViewAsType(source, R.id.image_info_complements, "field 'imageInfoComplements'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BluetoothScannerActivity target = this.target;
    // A second call finds target already null and throws, so unbind must run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the activity's references to its views.
    target.etWaiting = null;
    target.ivBack = null;
    target.btAssistants = null;
    target.ivCloseError = null;
    target.tvError = null;
    target.scanResult = null;
    target.imageInfoComplements = null;
  }
}

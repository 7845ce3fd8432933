/*
 * Looks up the views a DetailTicketActivity needs inside its layout, stores them in the activity's
 * fields and wires two click handlers; unbind undoes all of it. The one-argument constructor
 * passes the window's decor view to the two-argument one as the root to search. Each lookup goes
 * through Utils, which throws as soon as a view is missing or has the wrong type, so no field is
 * left silently null. The two clickable views are also held privately, so unbind can detach their
 * listeners after the activity's fields are cleared. Unbind may run only once.
 */
package com.solnobex.atenea360.presentation.event;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

public class DetailTicketActivity_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind; the null it is then set to marks the binding as cleared.
   */
  private DetailTicketActivity target;

  /**
   * Same object as target.ivBack, kept here because unbind nulls the activity's fields before it
   * removes listeners and still needs a reference to this view.
   */
  private View view2131361911;

  /**
   * Same role as the field above, for btCheck.
   */
  private View view2131361836;

  @UiThread
  public DetailTicketActivity_ViewBinding(DetailTicketActivity target) {
    // Searching from the decor view only finds the activity's views if its content view is already
    // set, so this constructor must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailTicketActivity_ViewBinding(final DetailTicketActivity target, View source) {
    this.target = target;

    View view;
    // The view is fetched untyped because it is both stored and given a listener; castView then
    // checks its type. The description string only feeds the exception message when the lookup
    // fails.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onIvBackClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131361911 = view;
    // The debouncing listener drops a click that comes in while another debounced click is still
    // being dispatched, so a fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no arguments, so the clicked view is not passed on.
        target.onIvBackClicked();
      }
    });
    // Views without a click handler are found and cast in one call, because nothing else needs the
    // raw view.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNulled = Utils.findRequiredViewAsType(source, R.id.tvNulled, "field 'tvNulled'", TextView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.tvTicketType = Utils.findRequiredViewAsType(source, R.id.tvTicketType, "field 'tvTicketType'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.tvSellingType = Utils.findRequiredViewAsType(source, R.id.tvSellingType, "field 'tvSellingType'", TextView.class);
    target.tvSync = Utils.findRequiredViewAsType(source, R.id.tvSync, "field 'tvSync'", TextView.class);
    target.rvAssistant = Utils.findRequiredViewAsType(source, R.id.rvAssistant, "field 'rvAssistant'", RecyclerView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tvCheck, "field 'tvCheck'", TextView.class);
    // btCheck is a LinearLayout used as a button; castView throws if the layout declares another
    // type under this id.
    view = Utils.findRequiredView(source, R.id.btCheck, "field 'btCheck' and method 'onBtCheckClicked'");
    target.btCheck = Utils.castView(view, R.id.btCheck, "field 'btCheck'", LinearLayout.class);
    view2131361836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtCheckClicked();
      }
    });
    target.lnPrice = Utils.findRequiredViewAsType(source, R.id.lnPrice, "field 'lnPrice'", LinearLayout.class);
    target.lnSellingType = Utils.findRequiredViewAsType(source, R.id.lnSellingType, "field 'lnSellingType'", LinearLayout.class);
    target.tvStrict = Utils.findRequiredViewAsType(source, R.id.tvStrict, "field 'tvStrict'", TextView.class);
    target.lnStrict = Utils.findRequiredViewAsType(source, R.id.lnStrict, "field 'lnStrict'", LinearLayout.class);
    target.tvPrevistos = Utils.findRequiredViewAsType(source, R.id.tvPrevistos, "field 'tvPrevistos'", TextView.class);
    target.lnPrevistos = Utils.findRequiredViewAsType(source, R.id.lnPrevistos, "field 'lnPrevistos'", LinearLayout.class);
    target.tvAssistants = Utils.findRequiredViewAsType(source, R.id.tvAssistants, "field 'tvAssistants'", TextView.class);
    target.lnAssistants = Utils.findRequiredViewAsType(source, R.id.lnAssistants, "field 'lnAssistants'", LinearLayout.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvDNI = Utils.findRequiredViewAsType(source, R.id.tvDNI, "field 'tvDNI'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvCP = Utils.findRequiredViewAsType(source, R.id.tvCP, "field 'tvCP'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
    target.rvComplements = Utils.findRequiredViewAsType(source, R.id.rvComplements, "field 'rvComplements'", RecyclerView.class);
    target.tvBornDate = Utils.findRequiredViewAsType(source, R.id.tvBornDate, "field 'tvBornDate'", TextView.class);
    target.linearComplements = Utils.findRequiredViewAsType(source, R.id.linearComplements, "field 'linearComplements'", LinearLayout.class);
    target.linearStatus = Utils.findRequiredViewAsType(source, R.id.linearStatus, "field 'linearStatus'", LinearLayout.class);
    target.tvLastCheck = Utils.findRequiredViewAsType(source, R.id.tvLastCheck, "field 'tvLastCheck'", TextView.class);
    target.linearQuestions = Utils.findRequiredViewAsType(source, R.id.linearQuestions, "field 'linearQuestions'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local variable before the field is nulled, so the rest of the method can still
    // reach the activity.
    DetailTicketActivity target = this.target;
    // A second unbind reaches this check and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvName = null;
    target.tvNulled = null;
    target.relativeLayout = null;
    target.tvTicketType = null;
    target.tvCode = null;
    target.tvPrice = null;
    target.tvSellingType = null;
    target.tvSync = null;
    target.rvAssistant = null;
    target.ivCheck = null;
    target.tvCheck = null;
    target.btCheck = null;
    target.lnPrice = null;
    target.lnSellingType = null;
    target.tvStrict = null;
    target.lnStrict = null;
    target.tvPrevistos = null;
    target.lnPrevistos = null;
    target.tvAssistants = null;
    target.lnAssistants = null;
    target.tvUserName = null;
    target.tvDNI = null;
    target.tvPhone = null;
    target.tvCP = null;
    target.tvEmail = null;
    target.rvComplements = null;
    target.tvBornDate = null;
    target.linearComplements = null;
    target.linearStatus = null;
    target.tvLastCheck = null;
    target.linearQuestions = null;

    // The anonymous listeners capture the activity, so removing them stops the views from keeping
    // it reachable; each private reference is then dropped too.
    view2131361911.setOnClickListener(null);
    view2131361911 = null;
    view2131361836.setOnClickListener(null);
    view2131361836 = null;
  }
}

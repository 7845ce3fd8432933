/*
 * Connects ConfigActivity's layout views to its fields and click handlers, and undoes that in
 * unbind. The constructor looks up each id in the source view and casts it to the field's type.
 * For ivBack, tvDeselectTypes and tvDeselectComplements it also keeps the view and attaches a
 * DebouncingOnClickListener that calls the matching handler. unbind clears the fields and
 * listeners and may succeed only once per binding.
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

public class ConfigActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields and then mark the binding as used.
   */
  private ConfigActivity target;

  /**
   * This field and the two below hold the clickable views so unbind can detach their listeners.
   */
  private View view2131361911;

  private View view2131362080;

  private View view2131362079;

  @UiThread
  public ConfigActivity_ViewBinding(ConfigActivity target) {
    // Uses the window's decor view as the root, so it needs the content view set first, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the id is not
    // found in the layout.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onIvBackClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131361911 = view;
    // The debouncing listener filters rapid repeated taps before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIvBackClicked();
      }
    });
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tvDeselectTypes, "field 'tvDeselectTypes' and method 'onTvDeselectTypesClicked'");
    target.tvDeselectTypes = Utils.castView(view, R.id.tvDeselectTypes, "field 'tvDeselectTypes'", TextView.class);
    view2131362080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvDeselectTypesClicked();
      }
    });
    target.rvTicketsType = Utils.findRequiredViewAsType(source, R.id.rvTicketsType, "field 'rvTicketsType'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvDeselectComplements, "field 'tvDeselectComplements' and method 'onTvDeselectComplementsClicked'");
    target.tvDeselectComplements = Utils.castView(view, R.id.tvDeselectComplements, "field 'tvDeselectComplements'", TextView.class);
    view2131362079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvDeselectComplementsClicked();
      }
    });
    target.rvAssistant = Utils.findRequiredViewAsType(source, R.id.rvAssistant, "field 'rvAssistant'", RecyclerView.class);
    target.tvSection = Utils.findRequiredViewAsType(source, R.id.tvSection, "field 'tvSection'", TextView.class);
    target.linearComplements = Utils.findRequiredViewAsType(source, R.id.linear_complements, "field 'linearComplements'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigActivity target = this.target;
    // target is nulled below, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.relativeLayout = null;
    target.tvDeselectTypes = null;
    target.rvTicketsType = null;
    target.tvDeselectComplements = null;
    target.rvAssistant = null;
    target.tvSection = null;
    target.linearComplements = null;

    // Clearing the listeners stops the views from calling handlers on the activity after
    // unbinding.
    view2131361911.setOnClickListener(null);
    view2131361911 = null;
    view2131362080.setOnClickListener(null);
    view2131362080 = null;
    view2131362079.setOnClickListener(null);
    view2131362079 = null;
  }
}

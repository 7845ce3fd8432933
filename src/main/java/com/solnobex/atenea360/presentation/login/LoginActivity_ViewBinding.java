/*
 * Connects LoginActivity to its views. Either constructor looks up each view under a root view and
 * assigns it to the activity's field, and unbind later nulls the same fields, once, through the
 * activity kept in target.
 */
package com.solnobex.atenea360.presentation.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnobex.atenea360.R;

/**
 * Binds LoginActivity's two input fields, the sign-in button and the register link; the activity
 * sets their click listeners itself.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set or
    // every lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnSignIn'", TextView.class);
    // btRegister is taken from the view with id textView, so that is the id the layout must give
    // this link.
    target.btRegister = Utils.findRequiredViewAsType(source, R.id.textView, "field 'btRegister'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.etPassword = null;
    target.btnSignIn = null;
    target.btRegister = null;
  }
}

/*
 * Binds a LoginActivity's three view fields to views found under a source view when constructed,
 * and clears them on unbind. The binding holds the activity until unbind, which may run only once.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.LoginView;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required: a missing id or a view of another type makes the constructor throw,
   * with the fields before it already set.
   */
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loginView = Utils.findRequiredViewAsType(source, R.id.login_view, "field 'loginView'", LoginView.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.login_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginView = null;
    target.loginNavigatorView = null;
    target.toolbar = null;

    // Dropping the reference releases the activity and marks the binding as spent.
    this.target = null;
  }
}

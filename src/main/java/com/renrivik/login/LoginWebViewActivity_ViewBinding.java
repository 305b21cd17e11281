/*
 * Binds three views of LoginWebViewActivity, found by id in the given source view, into its
 * fields. The bindings are cleared again in unbind, which can run only once.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.login.AIDWebViewWrapper;

public class LoginWebViewActivity_ViewBinding<T extends LoginWebViewActivity> implements Unbinder {
  protected T target;

  public LoginWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has a different
    // type, so the layout must contain all three views.
    target.aidView = Utils.findRequiredViewAsType(source, R.id.webview_holder, "field 'aidView'", AIDWebViewWrapper.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.webview_app_bar, "field 'toolbar'", Toolbar.class);
    target.samlView = Utils.findRequiredViewAsType(source, R.id.saml_login_verification, "field 'samlView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.aidView = null;
    target.toolbar = null;
    target.samlView = null;

    this.target = null;
  }
}

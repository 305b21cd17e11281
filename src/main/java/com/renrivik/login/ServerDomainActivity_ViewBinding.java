/*
 * Finds the domain view, the navigator view and the toolbar by id in the source view and stores
 * them in a ServerDomainActivity's fields. unbind nulls those fields and drops the target, so it
 * can be called only once.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.login.ServerDomainView;

public class ServerDomainActivity_ViewBinding<T extends ServerDomainActivity> implements Unbinder {
  protected T target;

  public ServerDomainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view has another type; the same holds
    // for the next two lines.
    target.serverDomainView = Utils.findRequiredViewAsType(source, R.id.server_domain_view, "field 'serverDomainView'", ServerDomainView.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.webview_app_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.serverDomainView = null;
    target.loginNavigatorView = null;
    target.toolbar = null;

    this.target = null;
  }
}

/*
 * Binds the signed-out screen's three views into the activity's fields when built, finding each by
 * id in the given root view, and clears them again in unbind.
 */
package com.renrivik.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginNavigatorView;

public class SignedOutActivity_ViewBinding<T extends SignedOutActivity> implements Unbinder {
  protected T target;

  public SignedOutActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is missing or the view has
    // another type, so the layout must hold all three views.
    target.loginChooserView = Utils.findRequiredViewAsType(source, R.id.login_chooser_view, "field 'loginChooserView'", LoginChooserView.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.signed_out_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works once; a second call fails here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginChooserView = null;
    target.loginNavigatorView = null;
    target.toolbar = null;

    this.target = null;
  }
}

/*
 * Looks up the navigator's right and left buttons by id into its fields and nulls them on unbind.
 * A missing or mistyped view throws in the constructor, and a second unbind throws because target
 * is already null.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class LoginNavigatorView_ViewBinding<T extends LoginNavigatorView> implements Unbinder {
  protected T target;

  public LoginNavigatorView_ViewBinding(T target, View source) {
    this.target = target;

    target.firstButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'firstButton'", Button.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstButton = null;
    target.leftButton = null;

    this.target = null;
  }
}

/*
 * ButterKnife binding that looks up R.id.userInfoView as a UserInfoView, failing if it is absent,
 * and stores it in the fragment's view field. unbind clears the field, and a second unbind throws
 * IllegalStateException.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.controls.UserInfoView;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {
  protected T target;

  public UserInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.view = Utils.findRequiredViewAsType(source, R.id.userInfoView, "field 'view'", UserInfoView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view = null;

    this.target = null;
  }
}

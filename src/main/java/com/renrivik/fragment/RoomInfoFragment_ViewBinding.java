/*
 * Binds RoomInfoFragment's view field to the required roomInfoView child and clears it on unbind;
 * a second unbind throws because target is already null.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.controls.RoomInfoView;

public class RoomInfoFragment_ViewBinding<T extends RoomInfoFragment> implements Unbinder {
  protected T target;

  public RoomInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no roomInfoView of type RoomInfoView, rather than leaving the field
    // null.
    target.view = Utils.findRequiredViewAsType(source, R.id.roomInfoView, "field 'view'", RoomInfoView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view = null;

    this.target = null;
  }
}

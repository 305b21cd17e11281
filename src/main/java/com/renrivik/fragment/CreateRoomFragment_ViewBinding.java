/*
 * Connects a CreateRoomFragment's create button to createRoom through a DebouncingOnClickListener,
 * which drops clicks arriving in quick succession. The button must exist, and it is kept in
 * view2131361916 so unbind can clear its listener.
 */
package com.renrivik.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CreateRoomFragment_ViewBinding<T extends CreateRoomFragment> implements Unbinder {
  protected T target;

  private View view2131361916;

  @UiThread
  public CreateRoomFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.create, "method 'createRoom'");
    view2131361916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks the binding as released, so a second unbind fails here.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131361916.setOnClickListener(null);
    view2131361916 = null;

    this.target = null;
  }
}

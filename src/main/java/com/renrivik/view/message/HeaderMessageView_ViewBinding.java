/*
 * Binds HeaderMessageView's child views by id for ButterKnife and wires clicks on the sender name
 * to onClickSender. unbind clears those references and the listener.
 */
package com.renrivik.view.message;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class HeaderMessageView_ViewBinding<T extends HeaderMessageView> implements Unbinder {
  protected T target;

  /**
   * The sender view is kept so unbind can remove the click listener set on it.
   */
  private View view2131362177;

  @UiThread
  public HeaderMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description names both the field and the
    // click method that depend on it.
    view = Utils.findRequiredView(source, R.id.senderTextView, "field 'senderTextView' and method 'onClickSender'");
    target.senderTextView = Utils.castView(view, R.id.senderTextView, "field 'senderTextView'", TextView.class);
    view2131362177 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a burst of taps does not post
    // a burst of sender events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSender();
      }
    });
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", TextView.class);
    target.dotView = Utils.findRequiredViewAsType(source, R.id.dotLabel, "field 'dotView'", TextView.class);
    target.editedView = Utils.findRequiredViewAsType(source, R.id.editedLabel, "field 'editedView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.senderTextView = null;
    target.timeView = null;
    target.dotView = null;
    target.editedView = null;

    view2131362177.setOnClickListener(null);
    view2131362177 = null;

    this.target = null;
  }
}

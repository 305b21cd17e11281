/*
 * Binds a CoreMessageView to the text view, retry button and edited marker of its inflated layout,
 * and routes retry-button clicks to onRetryClick. unbind clears those fields and the retry
 * listener, and may run only once.
 */
package com.renrivik.view.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CoreMessageView_ViewBinding<T extends CoreMessageView> implements Unbinder {
  protected T target;

  /**
   * Holds the retry button so unbind can remove its click listener.
   */
  private View view2131361986;

  @UiThread
  public CoreMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", MessageTextView.class);
    view = Utils.findRequiredView(source, R.id.fail_button, "field 'failButton' and method 'onRetryClick'");
    target.failButton = Utils.castView(view, R.id.fail_button, "field 'failButton'", ImageButton.class);
    view2131361986 = view;
    // The debouncing listener drops rapid repeat clicks, and the clicked view is not passed on
    // because onRetryClick takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetryClick();
      }
    });
    target.editIcon = Utils.findRequiredView(source, R.id.edited, "field 'editIcon'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind again throws, because the target reference is cleared at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageTextView = null;
    target.failButton = null;
    target.editIcon = null;

    view2131361986.setOnClickListener(null);
    view2131361986 = null;

    this.target = null;
  }
}

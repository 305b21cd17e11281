/*
 * Binds and releases BaseChatFragment's toolbar. The constructor finds the ChatHostToolbar in the
 * given view, and unbind clears both the toolbar and the target.
 */
package com.renrivik.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.ChatHostToolbar;

public class BaseChatFragment_ViewBinding<T extends BaseChatFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BaseChatFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the view is missing or is not a ChatHostToolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.message_list_fragment_toolbar, "field 'toolbar'", ChatHostToolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}

/*
 * Connects a CodeSnippetMessageView to the views in its inflated layout and wires both click
 * targets to onMoreClick. The constructor looks up each view by id in source and assigns it to the
 * matching target field. It also keeps the two clicked views, so that unbind can later clear their
 * listeners and every field, leaving the binding unusable afterwards.
 */
package com.renrivik.view.message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CodeSnippetMessageView_ViewBinding<T extends CodeSnippetMessageView> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener from the message view; view2131361903 does the
   * same for the more view.
   */
  private View view2131362068;

  private View view2131361903;

  @UiThread
  public CodeSnippetMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the error message.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'messageView' and method 'onMoreClick'");
    target.messageView = Utils.castView(view, R.id.message, "field 'messageView'", CoreMessageView.class);
    view2131362068 = view;
    // The debouncing listener drops extra clicks that arrive in quick succession, so a double tap
    // calls onMoreClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMoreClick(clicked);
      }
    });
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    view = Utils.findRequiredView(source, R.id.code_container_more, "field 'moreView' and method 'onMoreClick'");
    target.moreView = view;
    view2131361903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMoreClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.moreView = null;

    // Listeners are removed so the views no longer hold a reference back to target.
    view2131362068.setOnClickListener(null);
    view2131362068 = null;
    view2131361903.setOnClickListener(null);
    view2131361903 = null;

    this.target = null;
  }
}

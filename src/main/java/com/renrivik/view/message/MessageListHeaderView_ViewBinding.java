/*
 * Fills a MessageListHeaderView's text and progressBar fields with the views found by id under the
 * source view, and nulls them again on unbind, after which the binding also drops its reference to
 * the view.
 */
package com.renrivik.view.message;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class MessageListHeaderView_ViewBinding<T extends MessageListHeaderView> implements Unbinder {
  protected T target;

  @UiThread
  public MessageListHeaderView_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.message_list_header_text, "field 'text'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.message_list_header_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Each binding can be unbound once, and a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.progressBar = null;

    this.target = null;
  }
}

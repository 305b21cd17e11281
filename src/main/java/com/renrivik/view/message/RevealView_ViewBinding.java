/*
 * Fills a RevealView's revealButton and text fields with the views found by id under the source
 * view, and nulls them on unbind, after which the binding also drops its own reference to the
 * view.
 */
package com.renrivik.view.message;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.ToggleArrowButton;

public class RevealView_ViewBinding<T extends RevealView> implements Unbinder {
  protected T target;

  @UiThread
  public RevealView_ViewBinding(T target, View source) {
    this.target = target;

    target.revealButton = Utils.findRequiredViewAsType(source, R.id.revealButton, "field 'revealButton'", ToggleArrowButton.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Each binding can be unbound once, and a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.revealButton = null;
    target.text = null;

    this.target = null;
  }
}

package com.renrivik.view;

import android.content.res.Resources;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class ConnectionStateView_ViewBinding<T extends ConnectionStateView> implements Unbinder {
  protected T target;

  @UiThread
  public ConnectionStateView_ViewBinding(T target, View source) {
    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
    target.labelButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'labelButton'", Button.class);

    Resources res = source.getResources();
    target.snackbarHeight = res.getDimensionPixelSize(R.dimen.snackbar_height);
    target.animationDuration = res.getInteger(R.integer.snackbar_animation_time);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageText = null;
    target.labelButton = null;

    this.target = null;
  }
}

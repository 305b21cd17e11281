package com.renrivik.activities;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class InviteConfirmActivity_ViewBinding<T extends InviteConfirmActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InviteConfirmActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.sendButton = Utils.findRequiredViewAsType(source, R.id.send, "field 'sendButton'", Button.class);
    target.inviteMessage = Utils.findRequiredViewAsType(source, R.id.invite_message, "field 'inviteMessage'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sendButton = null;
    target.inviteMessage = null;

    this.target = null;
  }
}

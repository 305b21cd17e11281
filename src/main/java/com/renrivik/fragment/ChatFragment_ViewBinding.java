/*
 * Binds ChatFragment's required chat host toolbar after the parent binding runs, failing if the
 * view is missing or of the wrong type, and clears it again in unbind.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.ChatHostToolbar;

public class ChatFragment_ViewBinding<T extends ChatFragment> extends BaseChatFragment_ViewBinding<T> {
  public ChatFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.chatHostToolbar = Utils.findRequiredViewAsType(source, R.id.chat_host_toolbar, "field 'chatHostToolbar'", ChatHostToolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.chatHostToolbar = null;
  }
}

/*
 * Extends the base chat fragment's view binding with four views of a MessageListFragment: the
 * empty-state container, its message text and image, and a progress bar. The base constructor
 * binds its own views first. unbind clears the base bindings and then these four fields.
 */
package com.renrivik.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.message.MessageTextView;

public class MessageListFragment_ViewBinding<T extends MessageListFragment> extends BaseChatFragment_ViewBinding<T> {
  public MessageListFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.emptyMessageView = Utils.findRequiredView(source, R.id.emptyMessageView, "field 'emptyMessageView'");
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.emptyMessage, "field 'emptyMessage'", MessageTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyMessageImage = Utils.findRequiredViewAsType(source, R.id.emptyMessageImage, "field 'emptyMessageImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Captures target before super.unbind(), so the four fields below can still be cleared even if
    // the base call resets this.target.
    T target = this.target;
    super.unbind();

    target.emptyMessageView = null;
    target.emptyMessage = null;
    target.progressBar = null;
    target.emptyMessageImage = null;
  }
}

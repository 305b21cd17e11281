/*
 * Binds the seven child-view fields of a MessageVideoView to views found by id under a source
 * view, and clears them again on unbind. The constructor must run after the layout has been
 * inflated into source, and unbind may be called only once.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class MessageVideoView_ViewBinding<T extends MessageVideoView> implements Unbinder {
  protected T target;

  public MessageVideoView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class, and the
    // message names the field. A layout mismatch therefore shows up at bind time, not as a null
    // later.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException, because target is set to null at the end of
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the view fields are cleared; injected fields and url stay set on the target.
    target.headerView = null;
    target.messageView = null;
    target.showMoreLessView = null;
    target.thumbnailImage = null;
    target.content = null;
    target.avatar = null;
    target.dateDivider = null;

    this.target = null;
  }
}

/*
 * Looks up the six child views of MessageAttachmentView by id and type and assigns them to its
 * fields; a missing or mistyped view fails with a message naming the field. No click handlers are
 * wired, so unbind only nulls the fields and then clears the target, and it throws if called a
 * second time.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class MessageAttachmentView_ViewBinding<T extends MessageAttachmentView> implements Unbinder {
  protected T target;

  public MessageAttachmentView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.attachmentInfoView, "field 'infoView'", MessageAttachmentInfoView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.infoView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.showMoreLessView = null;

    this.target = null;
  }
}

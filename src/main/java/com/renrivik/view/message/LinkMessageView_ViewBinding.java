/*
 * Binds LinkMessageView's seven child views with ButterKnife, which the view's own
 * ButterKnife.bind call reaches by class name. The constructor finds each view in source by
 * resource id and casts it to the field's type, failing with the quoted field description if one
 * is missing. unbind clears the same seven fields and then the target, so a second unbind throws.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class LinkMessageView_ViewBinding<T extends LinkMessageView> implements Unbinder {
  protected T target;

  public LinkMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    // The linkImage view fills profileImage, the thumbnail whose click handler init attaches.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.linkImage, "field 'profileImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.linkInfo, "field 'content'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.showMoreLessView = null;
    target.profileImage = null;
    target.content = null;
    target.avatar = null;
    target.dateDivider = null;

    this.target = null;
  }
}

/*
 * ButterKnife binding whose constructor finds seven child views of source by id, checks each one's
 * class and assigns it to the matching TwitterMessageView field; unbind sets those fields to null
 * and drops the target.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class TwitterMessageView_ViewBinding<T extends TwitterMessageView> implements Unbinder {
  protected T target;

  public TwitterMessageView_ViewBinding(T target, View source) {
    this.target = target;

    // Any id missing from the layout, or one that names a view of another class, throws here, so
    // every one of these seven views is required.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tweet, "field 'content'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one set target to null at its end.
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

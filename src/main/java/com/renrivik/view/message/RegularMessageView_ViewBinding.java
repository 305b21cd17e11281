/*
 * ButterKnife binding whose constructor looks up five child views of source by id, checks their
 * types and stores them into fields of the target RegularMessageView; unbind later clears those
 * same fields and drops the target.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class RegularMessageView_ViewBinding<T extends RegularMessageView> implements Unbinder {
  protected T target;

  public RegularMessageView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or names a view of another class, so a
    // layout missing any of these fails at bind time.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.showMoreLessView = null;

    this.target = null;
  }
}

/*
 * Binds the child views of an IntegrationMessageView to its fields with ButterKnife and releases
 * them again. The constructor finds each view in source by resource id and assigns it to the
 * matching field of target. unbind nulls the same eight fields and then drops the target
 * reference. It works once per binding: a second call finds target null and throws.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.view.LeftStrokeRelativeLayout;

public class IntegrationMessageView_ViewBinding<T extends IntegrationMessageView> implements Unbinder {
  protected T target;

  public IntegrationMessageView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error carrying the quoted field description if the id is absent or
    // the view has another type, so the layout must contain all eight views.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    target.strokeLayout = Utils.findRequiredViewAsType(source, R.id.left_stroke_layout, "field 'strokeLayout'", LeftStrokeRelativeLayout.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.cardDescriptionView = Utils.findRequiredViewAsType(source, R.id.card_description, "field 'cardDescriptionView'", CardDescriptionView.class);
    target.cardHeaderView = Utils.findRequiredViewAsType(source, R.id.card_header, "field 'cardHeaderView'", CardHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.strokeLayout = null;
    target.showMoreLessView = null;
    target.cardDescriptionView = null;
    target.cardHeaderView = null;

    this.target = null;
  }
}

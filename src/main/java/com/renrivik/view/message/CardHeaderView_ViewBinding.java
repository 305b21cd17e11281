/*
 * Binds CardHeaderView's fields to their child views for ButterKnife, connects arrow taps to
 * onArrowClick and taps on the text container to onHeaderClick. unbind clears the fields and both
 * listeners.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CardHeaderView_ViewBinding<T extends CardHeaderView> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View view2131361833;
  private View view2131361875;

  /**
   * Every lookup here is required, so a missing or wrongly typed child id fails binding at
   * construction time.
   */
  public CardHeaderView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtext = Utils.findRequiredViewAsType(source, R.id.subtext, "field 'subtext'", TextView.class);
    // One lookup fills the arrowView field and also receives the arrow click handler.
    view = Utils.findRequiredView(source, R.id.arrow_view, "field 'arrowView' and method 'onArrowClick'");
    target.arrowView = Utils.castView(view, R.id.arrow_view, "field 'arrowView'", ImageView.class);
    view2131361833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArrowClick();
      }
    });
    target.icon = Utils.findRequiredViewAsType(source, R.id.card_header_icon, "field 'icon'", ImageView.class);
    target.container = Utils.findRequiredView(source, R.id.card_header_container, "field 'container'");
    // The text container gets only a click handler and is not stored in any field.
    view = Utils.findRequiredView(source, R.id.card_text_container, "method 'onHeaderClick'");
    view2131361875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick();
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because target is cleared at the end of the first
   * call.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.subtext = null;
    target.arrowView = null;
    target.icon = null;
    target.container = null;

    // Removing the listeners breaks the link from the clicked views back to the target.
    view2131361833.setOnClickListener(null);
    view2131361833 = null;
    view2131361875.setOnClickListener(null);
    view2131361875 = null;

    this.target = null;
  }
}

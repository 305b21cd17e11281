/*
 * Binds CardDescriptionView's fields to their child views for ButterKnife and makes taps on the
 * image call onContentClick. unbind clears those fields and the listener, and it may run only
 * once.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CardDescriptionView_ViewBinding<T extends CardDescriptionView> implements Unbinder {
  protected T target;

  /**
   * Keeps the image view so that unbind can remove its click listener.
   */
  private View view2131362018;

  /**
   * If a required child id is missing from source, or has the wrong type, binding fails at this
   * point and not later on first use.
   */
  public CardDescriptionView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", MessageTextView.class);
    // A single lookup serves both the content field and the click handler.
    view = Utils.findRequiredView(source, R.id.image_content, "field 'content' and method 'onContentClick'");
    target.content = Utils.castView(view, R.id.image_content, "field 'content'", ImageView.class);
    view2131362018 = view;
    // The debouncing listener lets repeated quick taps through only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentClick();
      }
    });
    target.cardRevealerView = Utils.findRequiredViewAsType(source, R.id.card_revealer, "field 'cardRevealerView'", CardRevealerView.class);
  }

  /**
   * A second call throws IllegalStateException, because target is set to null at the end of the
   * first call.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.description = null;
    target.content = null;
    target.cardRevealerView = null;

    view2131362018.setOnClickListener(null);
    view2131362018 = null;

    this.target = null;
  }
}

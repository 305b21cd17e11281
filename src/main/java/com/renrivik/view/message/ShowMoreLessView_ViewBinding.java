/*
 * ButterKnife binding for ShowMoreLessView: the constructor looks up four child views of source by
 * id and reads one dimension in pixels, and unbind clears the view fields and its target.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class ShowMoreLessView_ViewBinding<T extends ShowMoreLessView> implements Unbinder {
  protected T target;

  public ShowMoreLessView_ViewBinding(T target, View source) {
    this.target = target;

    target.showMoreLessLabel = Utils.findRequiredViewAsType(source, R.id.show_more_less_label, "field 'showMoreLessLabel'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow_view, "field 'arrowView'", ImageView.class);
    // divider and container only have to exist; unlike the two fields above, their class is not
    // checked.
    target.divider = Utils.findRequiredView(source, R.id.message_long_divider, "field 'divider'");
    target.container = Utils.findRequiredView(source, R.id.show_more_less_container, "field 'container'");

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize rounds the dimension to whole pixels; unbind does not clear this int.
    target.showLessHeight = res.getDimensionPixelSize(R.dimen.show_less_text_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.showMoreLessLabel = null;
    target.arrowView = null;
    target.divider = null;
    target.container = null;

    this.target = null;
  }
}

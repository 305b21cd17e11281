/*
 * Binds the links list and its empty-state view into a LinksFragment and nulls them on unbind.
 * Because the target reference is dropped as well, a second unbind throws IllegalStateException.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.controls.LinksList;

public class LinksFragment_ViewBinding<T extends LinksFragment> implements Unbinder {
  protected T target;

  public LinksFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.linksView, "field 'list'", LinksList.class);
    target.noLinksView = Utils.findRequiredView(source, R.id.noLinksView, "field 'noLinksView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.noLinksView = null;

    this.target = null;
  }
}

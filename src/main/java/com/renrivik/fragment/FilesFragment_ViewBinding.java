/*
 * Binds a FilesFragment's list and empty-state view from an inflated layout and nulls them on
 * unbind. Because the target reference is dropped too, a second unbind throws
 * IllegalStateException rather than repeating.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;
import com.renrivik.controls.FilesList;

public class FilesFragment_ViewBinding<T extends FilesFragment> implements Unbinder {
  protected T target;

  public FilesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.filesView, "field 'list'", FilesList.class);
    target.noFilesView = Utils.findRequiredView(source, R.id.noFilesView, "field 'noFilesView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.noFilesView = null;

    this.target = null;
  }
}

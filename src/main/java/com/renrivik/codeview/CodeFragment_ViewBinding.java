/*
 * Finds the fragment's WebView by id in its root view and stores it in codeView; unbind clears the
 * field and works only once.
 */
package com.renrivik.codeview;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.R;

public class CodeFragment_ViewBinding<T extends CodeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CodeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout lacks code_view or that view is not a WebView.
    target.codeView = Utils.findRequiredViewAsType(source, R.id.code_view, "field 'codeView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.codeView = null;

    this.target = null;
  }
}

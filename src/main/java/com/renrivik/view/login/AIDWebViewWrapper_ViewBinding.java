package com.renrivik.view.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.atlassian.id.android.ui.AIDWebView;
import com.renrivik.R;

public class AIDWebViewWrapper_ViewBinding<T extends AIDWebViewWrapper> implements Unbinder {
  protected T target;

  @UiThread
  public AIDWebViewWrapper_ViewBinding(T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", AIDWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webviewError = Utils.findRequiredViewAsType(source, R.id.webview_error, "field 'webviewError'", RelativeLayout.class);
    target.webviewErrorText = Utils.findRequiredViewAsType(source, R.id.aid_webview_error_text, "field 'webviewErrorText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.progressBar = null;
    target.webviewError = null;
    target.webviewErrorText = null;

    this.target = null;
  }
}

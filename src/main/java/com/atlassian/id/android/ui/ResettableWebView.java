package com.atlassian.id.android.ui;

/**
 * {@link android.webkit.WebView} that can be reset.
 */
public interface ResettableWebView {
    /**
     * Resets the {@link android.webkit.WebView}.
     *
     * @param resetCallBack the call back to call when it's done resetting
     **/
    void reset(final AIDWebView.ResetCallBack resetCallBack);
}

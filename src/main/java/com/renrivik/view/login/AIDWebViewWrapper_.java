/*
 * Fills this wrapper's view fields after it is built. Each constructor runs init_, which registers
 * the instance as the listener on its own notifier. The first onFinishInflate then fires that
 * notifier, and onViewChanged looks up the four children by id. A layout inflater calls
 * onFinishInflate on its own, and the static build methods call it directly for views made in
 * code; this class assigns none of the four fields before that call.
 */
package com.renrivik.view.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atlassian.id.android.ui.AIDWebView;
import com.renrivik.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds webView, webviewErrorText, progressBar and webviewError from the ids of R.layout.login_aid,
 * which the parent's constructor inflates.
 */
public final class AIDWebViewWrapper_
    extends AIDWebViewWrapper
    implements HasViews, OnViewChangedListener
{

    /**
     * Starts false, is set on the first onFinishInflate and is never cleared, so onViewChanged
     * runs at most once through this class.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds the listener registered in init_, so firing it in onFinishInflate calls back this
     * instance's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AIDWebViewWrapper_(Context context) {
        super(context);
        init_();
    }

    public AIDWebViewWrapper_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AIDWebViewWrapper_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public AIDWebViewWrapper_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from a layout inflater, so build calls it here
     * to bind the fields.
     */
    public static AIDWebViewWrapper build(Context context) {
        AIDWebViewWrapper_ instance = new AIDWebViewWrapper_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The parent's constructor inflates the layout already; the flag keeps repeated calls from
        // binding the children twice, while the super call still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration is static and goes to whichever notifier is current, so this instance's
        // notifier is swapped in first to receive the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Putting the previous notifier back lets an outer view that is still being built keep
        // collecting its own listeners.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each build overload matches one constructor and then calls onFinishInflate, so the fields
     * are bound as soon as it returns.
     */
    public static AIDWebViewWrapper build(Context context, AttributeSet attrs) {
        AIDWebViewWrapper_ instance = new AIDWebViewWrapper_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AIDWebViewWrapper build(Context context, AttributeSet attrs, int defStyle) {
        AIDWebViewWrapper_ instance = new AIDWebViewWrapper_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static AIDWebViewWrapper build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        AIDWebViewWrapper_ instance = new AIDWebViewWrapper_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id that is not in the inflated layout, which leaves
        // that field null. A child of another type under the id makes the cast throw
        // ClassCastException.
        webView = ((AIDWebView) hasViews.findViewById(R.id.webView));
        webviewErrorText = ((TextView) hasViews.findViewById(R.id.aid_webview_error_text));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        webviewError = ((RelativeLayout) hasViews.findViewById(R.id.webview_error));
    }

}

/*
 * Wires a SlidingTabLayout field after this toolbar view's children exist. Each constructor
 * registers the instance with its own OnViewChangedNotifier. The build factories construct an
 * instance and call onFinishInflate directly. onFinishInflate then fires the notifier once, and
 * onViewChanged fills slidingTabs from the view tree.
 */
package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrivik.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds slidingTabs once the parent's onFinishInflate has inflated R.layout.quick_return_toolbars
 * into this view.
 */
public final class QuickReturnToolbars_
    extends QuickReturnToolbars
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate call, so a second call (for example one made by build and
     * then another) does not bind the children again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier. init_ registers this view with it, and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuickReturnToolbars_(Context context) {
        super(context);
        init_();
    }

    public QuickReturnToolbars_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public QuickReturnToolbars_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public QuickReturnToolbars_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view created with new is not inflated from XML, so Android never calls onFinishInflate for
     * it. Calling it here gives code-built instances the same binding as inflated ones.
     */
    public static QuickReturnToolbars build(Context context) {
        QuickReturnToolbars_ instance = new QuickReturnToolbars_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The parent's onFinishInflate inflates the layout, so it runs first. Only the first call
        // binds the children.
        super.onFinishInflate();
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
    }

    /**
     * registerOnViewChangedListener is static and registers with whichever notifier is current. So
     * this instance's notifier is swapped in first, and the previous one is restored afterwards so
     * later registrations are not attached here.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static QuickReturnToolbars build(Context context, AttributeSet attrs) {
        QuickReturnToolbars_ instance = new QuickReturnToolbars_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static QuickReturnToolbars build(Context context, AttributeSet attrs, int defStyleAttr) {
        QuickReturnToolbars_ instance = new QuickReturnToolbars_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static QuickReturnToolbars build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        QuickReturnToolbars_ instance = new QuickReturnToolbars_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast requires R.id.sliding_tabs to be a SlidingTabLayout. If no view has that id,
        // slidingTabs is left null.
        slidingTabs = ((SlidingTabLayout) hasViews.findViewById(R.id.sliding_tabs));
    }

}

package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrivik.R;
import com.renrivik.view.ToggleArrowButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the text and toggle button of the reveal_view_children layout, which the parent's
 * constructor inflates in initialize.
 */
public final class RevealView_
    extends RevealView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RevealView_(Context context) {
        super(context);
        init_();
    }

    public RevealView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RevealView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public RevealView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * onFinishInflate is called since a view built in code skips the inflater; it binds text
     * and revealButton.
     */
    public static RevealView build(Context context) {
        RevealView_ instance = new RevealView_(context);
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
        // Nothing is injected here; the notifier is swapped only so the registration reaches this
        // view, then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RevealView build(Context context, AttributeSet attrs) {
        RevealView_ instance = new RevealView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RevealView build(Context context, AttributeSet attrs, int defStyle) {
        RevealView_ instance = new RevealView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * All four build variants behave alike; style arguments only reach the super constructor.
     */
    public static RevealView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        RevealView_ instance = new RevealView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        text = ((TextView) hasViews.findViewById(R.id.text));
        revealButton = ((ToggleArrowButton) hasViews.findViewById(R.id.revealButton));
    }

}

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
 * Adds the reveal_view_children layout to this view and binds the text and toggle button before
 * calling initialize.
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
     * onFinishInflate is called since a view built in code skips the inflater; without it, text
     * and revealButton stay null.
     */
    public static RevealView build(Context context) {
        RevealView_ instance = new RevealView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Stops the layout from being added twice when onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.reveal_view_children, this);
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
        // Runs only once text and revealButton are bound.
        initialize();
    }

}

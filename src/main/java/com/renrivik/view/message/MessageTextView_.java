/*
 * Subclass of MessageTextView that assigns renderEngine from ChatMessageRenderEngine_ in every
 * constructor. It declares no child bindings and never registers as a listener, so the notifier
 * fired by onFinishInflate has nothing to call. The build factories construct the view and at once
 * call onFinishInflate, so a view made in code goes through the same finish step as an inflated
 * one.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;

import com.renrivik.render.ChatMessageRenderEngine_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageTextView_
    extends MessageTextView
    implements HasViews
{

    /**
     * Guards the one-time notification. The super.onFinishInflate call below still runs every
     * time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageTextView_(Context context) {
        super(context);
        init_();
    }

    public MessageTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MessageTextView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public MessageTextView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MessageTextView build(Context context) {
        MessageTextView_ instance = new MessageTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in and restored around the injection even though nothing
        // registers on it, so the notifier that was current before is left in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // It is assigned only after super(...) returns, so the parent's constructor sees
        // renderEngine as null. It is set before any build factory returns.
        renderEngine = ChatMessageRenderEngine_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageTextView build(Context context, AttributeSet attrs) {
        MessageTextView_ instance = new MessageTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageTextView build(Context context, AttributeSet attrs, int defStyle) {
        MessageTextView_ instance = new MessageTextView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageTextView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MessageTextView_ instance = new MessageTextView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

}

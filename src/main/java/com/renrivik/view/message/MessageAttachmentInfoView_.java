/*
 * Has the same constructor and build set as the other message view subclasses, but injects and
 * binds nothing. It does not implement OnViewChangedListener, and init_ swaps its notifier in and
 * straight back without registering anything. When the first onFinishInflate fires that notifier,
 * it therefore has no listener to call, and the call adds only the parent's onFinishInflate.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageAttachmentInfoView_
    extends MessageAttachmentInfoView
    implements HasViews
{

    /**
     * Flips on the first onFinishInflate; since nothing listens, it only prevents repeat
     * notifications.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageAttachmentInfoView_(Context context) {
        super(context);
        init_();
    }

    public MessageAttachmentInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MessageAttachmentInfoView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MessageAttachmentInfoView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Calling onFinishInflate here matches how the inflater finishes a view made from a layout, so
     * the parent's onFinishInflate runs for views made in code too.
     */
    public static MessageAttachmentInfoView build(Context context) {
        MessageAttachmentInfoView_ instance = new MessageAttachmentInfoView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // With no listener registered, firing the notifier here changes no fields.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeats after the first.
        super.onFinishInflate();
    }

    private void init_() {
        // Nothing is registered between the swap and the restore, so the current notifier is back
        // to its earlier value when init_ returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageAttachmentInfoView build(Context context, AttributeSet attrs) {
        MessageAttachmentInfoView_ instance = new MessageAttachmentInfoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageAttachmentInfoView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MessageAttachmentInfoView_ instance = new MessageAttachmentInfoView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageAttachmentInfoView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MessageAttachmentInfoView_ instance = new MessageAttachmentInfoView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

}

/*
 * Subclass of NotificationMessageView that loads five notification strings and the app in each
 * constructor, then binds the notification text view on the first onFinishInflate. init_ reads the
 * strings, registers this view on its own notifier and runs afterInject. The build factories call
 * onFinishInflate, which fires that notifier, so onViewChanged binds _notificationMessage and then
 * calls setUpChildren.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Loads the notification strings and binds the message text of the notification_message layout,
 * which the parent's constructor inflates.
 */
public final class NotificationMessageView_
    extends NotificationMessageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so _notificationMessage is bound and setUpChildren runs
     * only once per instance.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NotificationMessageView_(Context context) {
        super(context);
        init_();
    }

    public NotificationMessageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NotificationMessageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NotificationMessageView build(Context context) {
        NotificationMessageView_ instance = new NotificationMessageView_(context);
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
        // This instance's notifier is current while the view registers, and the previous notifier
        // is restored as the last step of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The strings come from the resources of the view's own context and are read once. The
        // fields keep these construction-time values for the life of the view.
        Resources resources_ = getContext().getResources();
        _guestAccessOffNotification = resources_.getString(R.string.guest_access_off);
        _topicChangeNotification = resources_.getString(R.string.topic_change);
        _guestAccessOnNotification = resources_.getString(R.string.guest_access_on);
        _emoteNotification = resources_.getString(R.string.emote);
        _otherNotification = resources_.getString(R.string.other_notification);
        this.app = RenriVikApplication_.getInstance();
        // afterInject sees the five strings and app already set, while _notificationMessage is
        // still null.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NotificationMessageView build(Context context, AttributeSet attrs) {
        NotificationMessageView_ instance = new NotificationMessageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NotificationMessageView build(Context context, AttributeSet attrs, int defStyle) {
        NotificationMessageView_ instance = new NotificationMessageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast fails with ClassCastException if the view with this id is not a
        // MessageTextView. A missing id leaves the field null.
        _notificationMessage = ((MessageTextView) hasViews.findViewById(R.id.notification_message));
        // setUpChildren is called only after the field above is assigned.
        setUpChildren();
    }

}

/*
 * Subclass of RoomInfoView that supplies its dependencies and view-change notification. The
 * constructor runs init_, which makes this view's notifier current, assigns avatarUtils and
 * unreadTracker, calls afterInject, then restores the previous notifier. onFinishInflate notifies
 * listeners at most once, whether inflation calls it or build does.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.renrivik.services.UnreadTracker_;
import com.renrivik.util.AvatarUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomInfoView_ extends RoomInfoView
        implements HasViews {

    /**
     * Guards the notification so a second onFinishInflate call does not notify again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoomInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RoomInfoView build(Context context, AttributeSet attrs) {
        RoomInfoView_ instance = new RoomInfoView_(context, attrs);
        // For views created in code, this call stands in for the inflation callback so listeners
        // still get notified.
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
        // The notifier is set before afterInject, so anything that hook registers attaches to this
        // view's notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        avatarUtils = AvatarUtils_.getInstance_(getContext());
        unreadTracker = UnreadTracker_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

}

/*
 * Subclass of UserInfoView that injects its dependencies, binds its child views and moves its
 * update methods to the right threads. init_ registers this view as a listener. onFinishInflate
 * then calls onViewChanged once to look up the time, availability, mention, name, email, photo and
 * title views. updateUserInfo and updateTimeUi are posted to the main looper. updateTime and
 * fetchAndUpdate run their parent implementations through BackgroundExecutor, and any throwable is
 * forwarded to the default uncaught exception handler.
 */
package com.renrivik.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.util.AvatarUtils_;
import com.renrivik.xmpp.RenriVikXmppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoView_ extends UserInfoView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserInfoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static UserInfoView build(Context context, AttributeSet attrs) {
        UserInfoView_ instance = new UserInfoView_(context, attrs);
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
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registers with the notifier made current on the line above, which is the one
        // onFinishInflate notifies.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = RenriVikApplication_.getInstance();
        api = RenriVikXmppService_.getInstance_(getContext());
        _avatarUtils = AvatarUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    /**
     * Field initializers run before the constructor body, so the handler exists before init_ or
     * any update call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Fields stay null until this runs. Calling the update methods before inflation finishes would
     * reach unbound views.
     */
    public void onViewChanged(HasViews hasViews) {
        timeTextView = ((TextView) hasViews.findViewById(R.id.timeTextView));
        availabilityTextView = ((TextView) hasViews.findViewById(R.id.availabilityTextView));
        mentionText = ((TextView) hasViews.findViewById(R.id.mentionText));
        userNameText = ((TextView) hasViews.findViewById(R.id.userNameText));
        emailTextView = ((TextView) hasViews.findViewById(R.id.emailTextView));
        photoImageView = ((ImageView) hasViews.findViewById(R.id.photoImageView));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
    }

    @Override
    public void updateUserInfo() {
        // Posted rather than run inline so the parent's UI work happens on the main thread,
        // whichever thread calls this.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoView_.super.updateUserInfo();
            }
        });
    }

    @Override
    public void updateTimeUi() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                UserInfoView_.super.updateTimeUi();
            }
        });
    }

    @Override
    public void updateTime() {
        // The task has id "updateTime" and waits 60000 ms, one minute, before the parent's
        // updateTime runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("updateTime", 60000, "") {

            @Override
            public void execute() {
                try {
                    UserInfoView_.super.updateTime();
                } catch (Throwable e) {
                    // Sends the failure to the default uncaught exception handler, since the
                    // executor's thread would otherwise swallow it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fetchAndUpdate() {
        // No id and zero delay, so the parent's fetchAndUpdate starts on a background thread as
        // soon as the executor runs it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    UserInfoView_.super.fetchAndUpdate();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}

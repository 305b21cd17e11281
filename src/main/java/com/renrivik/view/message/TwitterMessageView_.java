/*
 * Subclass of TwitterMessageView that injects its dependencies and binds its child views through
 * the AndroidAnnotations runtime. init_ sets app and comboAvatarViewCoordinator and calls
 * afterInject, all before any child view is bound. The first onFinishInflate makes the notifier
 * call onViewChanged, which fills seven view fields and then calls afterViews. The order is
 * therefore: parent constructor, afterInject, then afterViews. The four build methods mirror the
 * four constructors and run onFinishInflate before returning the view.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.view.ComboAvatarViewCoordinator_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TwitterMessageView_
    extends TwitterMessageView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TwitterMessageView_(Context context) {
        super(context);
        init_();
    }

    public TwitterMessageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TwitterMessageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public TwitterMessageView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static TwitterMessageView build(Context context) {
        TwitterMessageView_ instance = new TwitterMessageView_(context);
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
        // This view's notifier is made current for the registration, and the notifier it replaced
        // is restored at the end of init_, so bindings that are already in progress outside this
        // view are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = RenriVikApplication_.getInstance();
        comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        // afterInject runs once app and the coordinator are set but before onViewChanged, so the
        // view fields are still unbound at that point.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TwitterMessageView build(Context context, AttributeSet attrs) {
        TwitterMessageView_ instance = new TwitterMessageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TwitterMessageView build(Context context, AttributeSet attrs, int defStyle) {
        TwitterMessageView_ instance = new TwitterMessageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static TwitterMessageView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TwitterMessageView_ instance = new TwitterMessageView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts to the app's own view types throw ClassCastException if the layout puts a
        // view of another type under the same id.
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        _content = ((TextView) hasViews.findViewById(R.id.tweet));
        _profileImage = ((ImageView) hasViews.findViewById(R.id.profileImage));
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        // Called only after all seven view fields have been assigned.
        afterViews();
    }

}

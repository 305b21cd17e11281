package com.renrivik.view.message;

import android.content.Context;
import android.widget.ImageView;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.view.ComboAvatarViewCoordinator_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the avatar, header, show-more control, date divider and message body of the regular_message
 * layout, which the parent's constructor inflates.
 */
public final class RegularMessageView_
    extends RegularMessageView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RegularMessageView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate since a view built in code never goes through the inflater.
     */
    public static RegularMessageView build(Context context) {
        RegularMessageView_ instance = new RegularMessageView_(context);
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
        // Registers with this view's own notifier, then restores the previous notifier after
        // injection.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = RenriVikApplication_.getInstance();
        this.comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        // Runs after every child field is assigned.
        afterViews();
    }

}

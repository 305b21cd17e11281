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
 * Injects app and comboAvatarViewCoordinator, then binds the header, date divider, message,
 * show-more and avatar views of message_code_view, which the parent's constructor inflates.
 */
public final class CodeSnippetMessageView_
    extends CodeSnippetMessageView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CodeSnippetMessageView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The only constructor takes just a Context. build runs onFinishInflate so the child views
     * are bound as soon as it returns.
     */
    public static CodeSnippetMessageView build(Context context) {
        CodeSnippetMessageView_ instance = new CodeSnippetMessageView_(context);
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
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These fields and afterInject() are set during construction, before inflation. At that
        // point every view field is still null.
        app = RenriVikApplication_.getInstance();
        comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        // afterViews runs only after every field above is assigned.
        afterViews();
    }

}

/*
 * Injects dependencies into a link message view and binds its children after it is built. Each
 * constructor runs init_, which registers the instance on its own notifier, assigns app and
 * comboAvatarViewCoordinator from their singletons and calls afterInject, all before any child
 * field is set. The first onFinishInflate fires the notifier, and onViewChanged assigns seven
 * child fields by id and then calls afterViews. A layout inflater triggers that call itself, while
 * each build overload calls it directly.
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

/**
 * Injects app and comboAvatarViewCoordinator. It binds the avatar, link text and link image, plus
 * the shared header, date, message and show-more views, of message_link_children, which the
 * parent's constructor inflates.
 */
public final class LinkMessageView_
    extends LinkMessageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate and never cleared, so afterViews runs at most once through
     * this class.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Receives only the registration made in init_ while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LinkMessageView_(Context context) {
        super(context);
        init_();
    }

    public LinkMessageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LinkMessageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public LinkMessageView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from an inflater, so build calls it and the
     * children and afterViews are ready when it returns.
     */
    public static LinkMessageView build(Context context) {
        LinkMessageView_ instance = new LinkMessageView_(context);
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
        // The swap makes the static registration below land on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = RenriVikApplication_.getInstance();
        // getContext is usable here because the parent constructor has already run.
        comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        // afterInject runs once both injected fields are assigned but before the children are
        // bound, so it must not read child view fields.
        afterInject();
        // Restoring the previous notifier lets an enclosing view that is still being built keep
        // its own listener list.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LinkMessageView build(Context context, AttributeSet attrs) {
        LinkMessageView_ instance = new LinkMessageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LinkMessageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LinkMessageView_ instance = new LinkMessageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static LinkMessageView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LinkMessageView_ instance = new LinkMessageView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null. A view of another type under the id
        // makes the cast throw.
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        _content = ((TextView) hasViews.findViewById(R.id.linkInfo));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        // The view with id linkImage is stored in _profileImage.
        _profileImage = ((ImageView) hasViews.findViewById(R.id.linkImage));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        // Called last, so it sees all seven fields assigned, null for any id the layout lacks.
        afterViews();
    }

}

/*
 * Subclass of MessageVideoView that injects app and comboAvatarViewCoordinator in each
 * constructor, then binds the thumbnail, the content text and the shared message children on the
 * first onFinishInflate. The constructors call init_, which registers this view on its own
 * notifier and runs afterInject. The build factories call onFinishInflate, which fires that
 * notifier, so onViewChanged fills the fields and then calls afterViews. Only the one-, two- and
 * three-argument constructors exist, so no factory takes a defStyleRes.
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
 * Binds the thumbnail, content and the shared message children of the message_video_children
 * layout, which the parent's constructor inflates.
 */
public final class MessageVideoView_
    extends MessageVideoView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so repeated calls do not look up the children or run
     * afterViews again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Owned by this instance alone; the registration in init_ and the firing in onFinishInflate
     * both go through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageVideoView_(Context context) {
        super(context);
        init_();
    }

    public MessageVideoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MessageVideoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MessageVideoView build(Context context) {
        MessageVideoView_ instance = new MessageVideoView_(context);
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
        // This instance's notifier becomes the current one while this view registers, and the
        // previous notifier comes back as the last step of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = RenriVikApplication_.getInstance();
        this.comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        // At this point the injected fields are set, but thumbnailImage, content and the other
        // child fields are still null.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageVideoView build(Context context, AttributeSet attrs) {
        MessageVideoView_ instance = new MessageVideoView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageVideoView build(Context context, AttributeSet attrs, int defStyle) {
        MessageVideoView_ instance = new MessageVideoView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the field's type. A view with that id but of another class throws
        // ClassCastException; a missing id leaves the field null.
        thumbnailImage = ((ImageView) hasViews.findViewById(R.id.thumbnail));
        content = ((TextView) hasViews.findViewById(R.id.content));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        // afterViews runs only after all seven fields above are assigned.
        afterViews();
    }

}

package com.renrivik.view.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.renrivik.RenriVikApplication_;
import com.renrivik.R;
import com.renrivik.view.ComboAvatarViewCoordinator_;
import com.renrivik.view.TextureViewVideoPlayer;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fills in the injected fields and the child views of the message_attachment_preview layout, which
 * the parent's constructor inflates, and sends image taps to onImageClick.
 */
public final class MessageAttachmentPreview_
    extends MessageAttachmentPreview
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageAttachmentPreview_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never goes through the layout inflater, so onFinishInflate is called
     * here to bind the children before returning.
     */
    public static MessageAttachmentPreview build(Context context) {
        MessageAttachmentPreview_ instance = new MessageAttachmentPreview_(context);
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
        // Makes this view's notifier current so the registration lands on it; restoring the
        // previous one last leaves other views' setup untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getContext().getResources();
        maxThumbnailWidth = resources_.getDimensionPixelSize(R.dimen.message_attachment_image_max_width);
        maxThumbnailHeight = resources_.getDimensionPixelSize(R.dimen.message_attachment_image_max_height);
        this.app = RenriVikApplication_.getInstance();
        this.comboAvatarViewCoordinator = ComboAvatarViewCoordinator_.getInstance_(getContext());
        // Runs once resources and singletons are set, before any child view is bound.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dateDivider = ((DateHeaderView) hasViews.findViewById(R.id.dateDivider));
        messageView = ((CoreMessageView) hasViews.findViewById(R.id.message));
        showMoreLessView = ((ShowMoreLessView) hasViews.findViewById(R.id.showMoreLessView));
        _revealView = ((RevealView) hasViews.findViewById(R.id.revealer));
        _avatar = ((ImageView) hasViews.findViewById(R.id.icon));
        _videoView = ((TextureViewVideoPlayer) hasViews.findViewById(R.id.video));
        _imageView = ((ImageView) hasViews.findViewById(R.id.image));
        headerView = ((HeaderMessageView) hasViews.findViewById(R.id.headerView));
        attachmentInfoView = ((MessageAttachmentInfoView) hasViews.findViewById(R.id.attachmentInfoView));
        // The listener is attached only if the layout contains the image view.
        View view_image = hasViews.findViewById(R.id.image);
        if (view_image!= null) {
            view_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MessageAttachmentPreview_.this.onImageClick(view);
                }

            }
            );
        }
        // Runs last, so every child field above is already set, or null where the layout lacks it.
        setupChildren();
    }

}

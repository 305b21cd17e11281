/*
 * Renders a chat message with an attachment that is not previewed: the header, avatar, date
 * divider, message body and attachment info row are all filled from the same message. Most
 * behaviour is delegated to the inner CoreMessageView. getMessage returns its message, and state
 * restore, the state listener, the retry listener and the shareable text all pass through to it.
 * The avatar coordinator receives the views and current message in setMessage, and the previous
 * message separately.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.view.ComboAvatarViewCoordinator;

import javax.inject.Inject;

public class MessageAttachmentView extends AbstractMessageRelativeLayout
        implements MediaPreview, RetryableMessageView, ShareableMessageView, StatefulMessageView {

    @BindView(R.id.headerView)
    HeaderMessageView headerView;

    @BindView(R.id.attachmentInfoView)
    MessageAttachmentInfoView infoView;

    @BindView(R.id.message)
    CoreMessageView messageView;

    @BindView(R.id.icon)
    ImageView avatar;

    @BindView(R.id.dateDivider)
    DateHeaderView dateDivider;

    @BindView(R.id.showMoreLessView)
    ShowMoreLessView showMoreLessView;

    @Inject
    ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    /**
     * Protected so subclasses can read the listener set through setMediaClickListener.
     */
    protected MediaClickListener mediaClickListener;


    /**
     * All four constructors end in init, so every way of creating the view gets injection and
     * binding.
     */
    public MessageAttachmentView(Context context) {
        super(context);
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MessageAttachmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressWarnings("ConstantConditions")
    void init() {
        // Injection must come first because setMessage uses comboAvatarViewCoordinator.
        RenriVikApplication.getComponent(getContext()).inject(this);

        inflate(getContext(), R.layout.message_attachment_view, this);
        // Binds against this view itself, because the layout is inflated directly into it.
        ButterKnife.bind(this);

        messageView.setAccessoryView(showMoreLessView);
    }

    /**
     * The superclass call runs before the coordinator and child views are updated, the same order
     * the preview uses.
     */
    @Override
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);
        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());
        headerView.setMessage(message);
        messageView.setMessage(message);
        infoView.setMessage(message);
    }

    /**
     * Returns the inner message view's message rather than anything held by this class.
     */
    @Override
    public RenriVikMessage getMessage() {
        return messageView.getMessage();
    }

    @Override
    public void setPreviousMessage(RenriVikMessage message) {
        comboAvatarViewCoordinator.setPreviousMessage(message);
    }

    @Override
    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    @Override
    public String getShareableMessage() {
        return messageView.getShareableMessage();
    }

    @Override
    public void restoreState(ViewState state) {
        messageView.restoreState(state);
    }

    @Override
    public void setOnViewStateChangedListener(OnViewStateChangedListener listener) {
        messageView.setOnViewStateChangedListener(listener);
    }

    @Override
    public void setRetryMessageListener(RetryMessageListener listener) {
        messageView.setRetryMessageListener(listener);
    }
}

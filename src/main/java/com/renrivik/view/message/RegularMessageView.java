/*
 * Displays an ordinary chat message as an avatar, header, date divider and the core message body,
 * with a show more / less control for long text. setMessage passes the message to the base class,
 * then to ComboAvatarViewCoordinator for the avatar and header layout, then to the header and core
 * views. Retry, sharing, view state and getMessage are all handled by the core view.
 */
package com.renrivik.view.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.view.ComboAvatarViewCoordinator;

import javax.inject.Inject;

/**
 * This is any normal message.
 */
public class RegularMessageView extends AbstractMessageRelativeLayout implements MessageView, RetryableMessageView, ShareableMessageView, StatefulMessageView {

    @Inject ComboAvatarViewCoordinator comboAvatarViewCoordinator;

    @BindView(R.id.icon) ImageView avatar;
    @BindView(R.id.headerView) HeaderMessageView headerView;
    @BindView(R.id.message) CoreMessageView messageView;
    @BindView(R.id.dateDivider) DateHeaderView dateDivider;
    @BindView(R.id.showMoreLessView) ShowMoreLessView showMoreLessView;


    /**
     * The only constructor takes just a Context, so the view is built in code, as the list factory
     * does for type 0, rather than inflated from XML.
     */
    public RegularMessageView(Context context) {
        super(context);
        initialize();
    }

    public void initialize() {
        RenriVikApplication.getComponent(this.getContext()).inject(this);
        // inflate with this as the root returns this view, so binding runs over the newly added
        // children. Injection comes first so the coordinator is set before any setMessage call.
        ButterKnife.bind(this, inflate(getContext(), R.layout.regular_message, this));
        messageView.setAccessoryView(showMoreLessView);
    }

    /**
     * The coordinator keeps the previous message; this view stores none of its own.
     */
    @Override
    public void setPreviousMessage(RenriVikMessage message) { comboAvatarViewCoordinator.setPreviousMessage(message); }

    @Override
    @SuppressLint("NewApi")
    public void setMessage(RenriVikMessage message) {
        super.setMessage(message);

        comboAvatarViewCoordinator.setViews(headerView, avatar, dateDivider, message, getContext());

        headerView.setMessage(message);
        messageView.setMessage(message);
    }

    @Override
    public void setRetryMessageListener(RetryMessageListener listener) {
        // Retry taps are handled by the core view; this view only passes the listener on.
        messageView.setRetryMessageListener(listener);
    }

    //
    // Delegated to the core message view
    //
    @Override public RenriVikMessage getMessage() { return messageView.getMessage();}
    @Override public String getShareableMessage() { return messageView.getShareableMessage(); }
    @Override public void restoreState(ViewState viewState) { messageView.restoreState(viewState);}
    @Override public void setOnViewStateChangedListener(OnViewStateChangedListener onViewStateChangedListener) {
        messageView.setOnViewStateChangedListener(onViewStateChangedListener);
    }
}

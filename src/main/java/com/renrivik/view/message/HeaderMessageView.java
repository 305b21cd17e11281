/*
 * Shows the header row of a chat message: the sender name, coloured by whether the current user
 * sent it, an edited marker and the formatted time. Construction injects the SessionManager,
 * inflates and binds the layout, and reads the current user once. setMessage then fills every
 * child from the message. Tapping the sender name posts a MessageSenderTappedEvent for the last
 * message given to setMessage.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrivik.RenriVikApplication;
import com.renrivik.R;
import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.time.DateUtils;

import javax.inject.Inject;

public class HeaderMessageView extends LinearLayout implements MessageView {
    @BindView(R.id.senderTextView) TextView senderTextView;
    @BindView(R.id.timeView) TextView timeView;
    @BindView(R.id.dotLabel) TextView dotView;
    @BindView(R.id.editedLabel) TextView editedView;

    @Inject SessionManager sessionManager;

    private String messageId;
    private RenriVikMessage message;
    private RenriVikUser currentUser;

    public HeaderMessageView(Context context) {
        super(context);
        initialize();
    }

    public HeaderMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Injection must come before setupCurrentUser, which reads sessionManager. Binding must come
     * before setMessage touches the text views.
     */
    void initialize() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        View view = inflate(getContext(), R.layout.message_header_view, this);
        ButterKnife.bind(this, view);

        setupCurrentUser();
    }

    /**
     * Read once at construction. With no current session, currentUser stays null and is passed as
     * null to JIDUtils for every message.
     */
    private void setupCurrentUser() {
        RenriVikSession session = sessionManager.getCurrentSession();

        if(session != null){
            currentUser = session.user;
        }
    }

    @OnClick(R.id.senderTextView)
    void onClickSender()
    {
        // Posts the sender JID of the most recent setMessage, so the event matches the message
        // shown.
        new MessageSenderTappedEvent(message.getFromJid()).post();
    }

    @Override
    public void setPreviousMessage(RenriVikMessage message) {

    }

    @Override
    public void setMessage(RenriVikMessage message)
    {
        this.message = message;
        setSenderName(message);
        setMessageId(message.messageId);

        // The dot and the edited label are shown or hidden together, so the separator never
        // appears without the label.
        if(message.hasEdits())
        {
            dotView.setVisibility(VISIBLE);
            editedView.setVisibility(VISIBLE);
        }
        else
        {
            dotView.setVisibility(GONE);
            editedView.setVisibility(GONE);
        }

        resetWidth();

        timeView.setText(DateUtils.formatTime(getContext(), message.getMillisEpoch()));
    }

    /**
     * Width 0 with weight 1 gives the sender name whatever horizontal space the other header
     * children leave.
     */
    private void resetWidth() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        senderTextView.setLayoutParams(params);
    }

    @Override
    public RenriVikMessage getMessage() {
        return getMessageInView();
    }

    public RenriVikMessage getMessageInView() {
        return message;
    }

    private void setSenderName(RenriVikMessage message)
    {
        senderTextView.setText(message.getDisplayName());
        if (JIDUtils.isMessageFromCurrentUser(message, currentUser)) {
            senderTextView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.base_message_view_children_senderTextView_textColor));
        } else {
            senderTextView.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.base_message_view_children_senderTextView_textColor_for_senders));
        }
    }

    public String getMessageId()
    {
        return messageId;
    }

    /**
     * setMessage fills this from message.messageId, but a direct call can make it differ from
     * getMessage().messageId.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public TextView getTimeView()
    {
        return timeView;
    }

    public TextView getSenderTextView() {
        return senderTextView;
    }
}

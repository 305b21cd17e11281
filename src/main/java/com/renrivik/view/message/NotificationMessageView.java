/*
 * Shows a short system notice in the list, such as an emote, a topic change or a guest access
 * change, built from resource string templates plus the message's sender and body. setMessage
 * picks a template by message kind. It either passes the formatted text to MessageTextView.render,
 * which renders it in the background, or sets a ready spannable directly. Links respond to taps
 * only through the movement method set in initialize. The view keeps no reference to the message,
 * so getMessage returns null and setPreviousMessage does nothing.
 */
package com.renrivik.view.message;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.R;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageFormat;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.renderEngine.ChatLinkMovementMethod;

class NotificationMessageView extends AbstractMessageRelativeLayout implements MessageView, ShareableMessageView {

    @BindView(R.id.notification_message) MessageTextView notificationMessage;

    @BindString(R.string.emote) String emoteNotification;
    @BindString(R.string.topic_change) String topicChangeNotification;
    @BindString(R.string.topic_cleared) String topicClearedNotification;
    @BindString(R.string.guest_access_on) String guestAccessOnNotification;
    @BindString(R.string.guest_access_off) String guestAccessOffNotification;
    @BindString(R.string.other_notification) String otherNotification;

    public NotificationMessageView(Context context) {
        super(context);
        initialize();
    }

    public NotificationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NotificationMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Binding must follow inflation. The state list animator API exists only from Lollipop (API
     * 21), so older devices skip it.
     */
    void initialize() {
        inflate(getContext(), R.layout.notification_message, this);
        ButterKnife.bind(this);
        setBackgroundResource(R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.anim.signed_out_button_animator));
        }

        // Without a link movement method, URL spans in the text would not react to taps.
        notificationMessage.setMovementMethod(ChatLinkMovementMethod.getInstance());
    }

    @Override
    public void setMessage(RenriVikMessage message) {
        // Emote is checked before the message type, so an emote wins over any type. Its first
        // three body characters are dropped, and the rest goes into the template along with the
        // display name.
        if (message.isEmote()) {
            notificationMessage.render(String.format(emoteNotification, message.getDisplayName(), message.messageBody.substring(3)),
                    message.messageFormat == RenriVikMessageFormat.HTML);
        }
        else if(message.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE) {
            // Only an empty, non-null body counts as a cleared topic; a null body goes to the
            // change template.
            if(message.messageBody != null && message.messageBody.isEmpty()) {
                notificationMessage.render(String.format(topicClearedNotification, message.getDisplayName()),
                        message.messageFormat == RenriVikMessageFormat.HTML);
            } else {
                notificationMessage.render(String.format(topicChangeNotification, message.getDisplayName(), message.messageBody),
                        message.messageFormat == RenriVikMessageFormat.HTML);
            }
        }
        else if(message.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED) {
            // The body is appended after the formatted text, and the span is measured from the end
            // so it covers just the body. For 20 template characters and a 30-character body, the
            // URLSpan runs from 20 to 50. Both guest access branches call setText directly and
            // skip the render engine.
            Spanned span = new SpannableStringBuilder(String.format(guestAccessOnNotification, message.getDisplayName()));
            ((SpannableStringBuilder)span).append(message.messageBody);
            ((SpannableStringBuilder)span).setSpan(new URLSpan(message.messageBody), span.length() - message.messageBody.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notificationMessage.setText(span);
        }
        else if(message.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED) {
            Spanned span = new SpannableStringBuilder(String.format(guestAccessOffNotification, message.getDisplayName()));
            notificationMessage.setText(span);
        }
        else {
            // Any other message fills the generic template with its body only.
            notificationMessage.render(String.format(otherNotification, message.messageBody),
                    message.messageFormat == RenriVikMessageFormat.HTML);
        }
    }

    @Override
    public RenriVikMessage getMessage() {
        // No message is kept, so callers always get null.
        return null;
    }

    //
    // ShareableMessageView
    //
    @Override public String getShareableMessage() { return notificationMessage.getText().toString(); }

    @Override public void setPreviousMessage(RenriVikMessage message) {}
}

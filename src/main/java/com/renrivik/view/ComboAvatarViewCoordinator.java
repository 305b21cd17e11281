/*
 * Decides, for one reused message row, whether its date divider, sender header and avatar are
 * shown, by comparing the bound message with the message before it. setViews must run before
 * setPreviousMessage, since the latter reads the message and views that setViews stores. setViews
 * also finds the hosting AppCompatActivity's FragmentManager, which a long press on the avatar
 * uses to open a UserInfoDialog. setPreviousMessage makes two decisions in turn: the divider by
 * calendar day, then sender and avatar by sender, time gap and edits. Messages whose card
 * IntegrationMessageView supports take showCardMode instead.
 */
package com.renrivik.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.renrivik.events.MessageSenderTappedEvent;
import com.renrivik.fragment.UserInfoDialog;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageType;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.JIDUtils;
import com.renrivik.view.message.DateHeaderView;
import com.renrivik.view.message.HeaderMessageView;
import com.renrivik.view.message.IntegrationMessageView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * This class hold the logic to decide what "combo" of avatar, header, and date views,
 * hide or show. Since we're arbitrarily reusing views, there's a lot of moving pieces here.
 *
 * In general, wherever the data is, the view is. So there's a lot of checking internal state
 * vs. previous message objects, rather than relying on what the view may currently show.
 */
public class ComboAvatarViewCoordinator
{

    /**
     * Set once in the constructor; every other field except dateFormat is replaced on each
     * setViews call as rows are reused.
     */
    private final AvatarProvider avatarProvider;
    private DateFormat dateFormat;
    private HeaderMessageView headerMessageView;
    private ImageView avatar;
    private DateHeaderView dateDivider;
    private UserInfoDialog dialog;
    private RenriVikMessage message;
    private WeakReference<FragmentManager> fragmentManagerWeakReference;

    public ComboAvatarViewCoordinator(Context currentContext, AvatarProvider avatarProvider)
    {
        this.avatarProvider = avatarProvider;
        // The long date format comes from the Android helper, so divider text follows the device's
        // locale and date settings.
        dateFormat = android.text.format.DateFormat.getLongDateFormat(currentContext);
    }

    /**
     * Every call replaces all stored views and the message and reinstalls both avatar listeners,
     * so nothing from an earlier binding survives.
     */
    public void setViews(
            final HeaderMessageView headerMessageView,
            final ImageView avatar,
            final DateHeaderView dateDivider,
            final RenriVikMessage message,
            Context context)
    {
        this.headerMessageView = headerMessageView;
        this.avatar = avatar;
        this.dateDivider = dateDivider;
        this.message = message;

        // Find the Activity Context we're attached to
        while (context instanceof ContextWrapper) {
            // The walk keeps unwrapping through getBaseContext; if no AppCompatActivity is found,
            // the reference keeps its earlier value, which is null on the first call. Holding it
            // weakly keeps this coordinator from keeping the FragmentManager reachable.
            if (context instanceof AppCompatActivity) {
                this.fragmentManagerWeakReference = new WeakReference<>(
                        ((AppCompatActivity)context).getSupportFragmentManager());
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read at tap time, so a reused avatar reports the sender of
                // whatever message was bound last.
                new MessageSenderTappedEvent(ComboAvatarViewCoordinator.this.message.getFromJid()).post();
            }
        });
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for a null sender leaves the long press unconsumed; true
                // consumes it once the dialog is shown.
                if (ComboAvatarViewCoordinator.this.message.getFromJid() != null) {
                    dialog = new UserInfoDialog();
                    dialog.setJid(ComboAvatarViewCoordinator.this.message.getFromJid());
                    dialog.show(
                            fragmentManagerWeakReference.get(),
                            "UserInfoDialog");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A null previousMessage marks the first row of the list.
     */
    public void setPreviousMessage(final RenriVikMessage previousMessage) {

        if (previousMessage != null) {
            // This isn't the first message on top, so it might need a date divider.
            boolean isSameDay =
                    DateUtils.isSameDay(
                            new Date(message.getMillisEpoch()), new Date(previousMessage.getMillisEpoch()));
            // Edits force the header to show even inside a same-sender run.
            boolean hasEdits = message.hasEdits();
            // A topic change just before breaks the run, even when both messages share a sender.
            boolean isTopicChange = previousMessage.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE;
            boolean isSameSender = JIDUtils.equals(message.getFromJid(), previousMessage.getFromJid()) &&
                    !isTopicChange;

            // The absolute difference makes order irrelevant; for example 40,000 ms apart is below
            // 60,000 and groups, while 61,000 ms does not.
            boolean isWithinAMinute = (Math.abs(
                    message.getMillisEpoch() - previousMessage.getMillisEpoch()) < DateUtils.MILLIS_PER_MINUTE);

            // If days are different, render date dividers
            if (isSameDay) {
                hideDateDivider();
            } else {
                setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
                showDateDivider();

                if (message.card == null ||
                        !IntegrationMessageView.isCardSupported(message.card)) {
                    showAvatar();
                    showDateDivider();
                    checkEmote();
                } else {
                    showCardMode();
                }
            }

            // If the same sender and sent within 1 min, hide the sender name and avatar
            if (isSameSender && isWithinAMinute && !hasEdits) {
                // The second decision runs after the date block and overrides its avatar choice;
                // for example same sender, 30 s apart, no edits hides header and avatar while a
                // new-day divider stays visible.
                hideSender();
                hideAvatar();
            } else {
                if (message.card == null ||
                        !IntegrationMessageView.isCardSupported(message.card)) {
                    showSender();
                    showAvatar();
                    checkEmote();
                } else {
                    showCardMode();
                }
            }
        } else {
            // This is the first message in the list, so show the date divider and stuff
            showDateDivider();
            // The first row always shows divider, avatar and sender and does not check for a card.
            showAvatar();
            setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
            showSender();
            checkEmote();
        }
    }

    /**
     * Only the sender name reacts to emotes; the time view and header container keep their
     * visibility.
     */
    private void checkEmote() {
        if (message.isEmote()) {
            headerMessageView.getSenderTextView().setVisibility(View.GONE);
        } else {
            headerMessageView.getSenderTextView().setVisibility(View.VISIBLE);
        }
    }

    protected void showDateDivider() {
        dateDivider.setVisibility(View.VISIBLE);
    }

    protected void hideDateDivider() {
        dateDivider.setVisibility(View.GONE);
    }

    private void setDateDividerText(CharSequence example) {
        dateDivider.setText(example);
    }


    /**
     * Callers run checkEmote afterwards, which may hide the name again.
     */
    public void showSender() {
        headerMessageView.getSenderTextView().setVisibility(View.VISIBLE);
        headerMessageView.getTimeView().setVisibility(View.VISIBLE);
        headerMessageView.setVisibility(View.VISIBLE);
    }

    public  void hideSender() {
        headerMessageView.getSenderTextView().setVisibility(View.GONE);
        headerMessageView.getTimeView().setVisibility(View.GONE);
        headerMessageView.setVisibility(View.GONE);
    }

    /**
     * User and room JIDs load an avatar by JID; any other sender falls back to an integration
     * avatar by display name, or is made invisible when there is no name.
     */
    private void showAvatar() {
        avatar.setVisibility(View.VISIBLE);

        if (JIDUtils.isUserJid(message.getFromJid()) || JIDUtils.isRoomJid(message.getFromJid())) {
            avatarProvider.setAvatarOnImageView(message.getFromJid(), avatar, message.displayName);
        } else {
            if (message.getDisplayName() != null) {
                avatarProvider.setIntegrationAvatarOnImageView(message.getDisplayName(), avatar);
            } else {
                hideAvatarVisibility();
            }
        }
    }

    private void hideAvatarVisibility() {
        // INVISIBLE keeps the avatar's space, unlike hideAvatar's GONE.
        avatar.setVisibility(View.INVISIBLE);
    }

    private void hideAvatar() {
        avatar.setVisibility(View.GONE);
    }

    /**
     * Card mode refreshes the divider text but leaves divider visibility to the caller.
     */
    private void showCardMode() {
        hideAvatar();
        hideSender();
        setDateDividerText(dateFormat.format(new Date(message.getMillisEpoch())));
    }

}

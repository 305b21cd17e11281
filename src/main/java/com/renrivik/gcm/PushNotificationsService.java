/*
 * Firebase messaging service that turns incoming push data maps into posted RenriVikNotifications
 * and forwards new tokens to the server. onCreate injects api and prefs through the application
 * component before either callback uses them. handleIncomingNotification reads fixed keys, drops
 * messages that fail a chain of filters, rewrites the title and text for each notification type,
 * and passes an IncomingMessage to showNotification.
 */
package com.renrivik.gcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrivik.RenriVikApplication;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.model.RenriVikNotification.NotificationType;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

public class PushNotificationsService extends FirebaseMessagingService {

    @Inject
    protected RenriVikXmppService api;

    @Inject
    protected RenriVikPrefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        RenriVikApplication renrivikApp = (RenriVikApplication) getApplication();
        renrivikApp.getComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage receivedMessage) {
        super.onMessageReceived(receivedMessage);
        handleIncomingNotification(receivedMessage.getData());
        Map<String, String> msg = receivedMessage.getData();
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // called when we receive the new tokenID
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String tokenId) {
        // The flag is set only after sendDeviceInfo returns, so an exception there leaves the flag
        // as it was.
        prefs.gcmRegistrationId().set("GCM:NEW:" + tokenId);

        api.sendDeviceInfo();

        prefs.GCMTokenToServer().set(true);
    }

    private void handleIncomingNotification(Map<String, String> message) {
        RenriVikApplication app = (RenriVikApplication) getApplication();
        String eventName = message.get("event");
        String targetJid = message.get("target_jid");
        String text = message.get("message");
        String title = message.get("title");
        String ticker = message.get("ticker");
        String chatID  = message.get("chat-id");
        String groupID = message.get("group-id");

        NotificationType notificationType;

        // A null text passes this check; text starting with "s/" stops handling before the event
        // type or group is looked at.
        if (text != null && text.startsWith("s/".toLowerCase(Locale.getDefault()))) return; // Skip substitution (s/) messages.

        String sender = JIDUtils.bare(targetJid);

        // An event name that forName rejects with IllegalArgumentException drops the message
        // without a notification.
        try {
            notificationType = NotificationType.forName(eventName);
        } catch (IllegalArgumentException e) {
            return;
        }

        // Only the current group passes. For example, a stored group id of 42 accepts "group-id"
        // "42" and drops "7" or a missing key.
        if (!String.valueOf(app.prefs.groupId().get()).equals(groupID)) {
            return;
        }
        // Takes the text between 'the room "' and the next quote, for example Dev from 'the room
        // "Dev"'; the result is null when those markers are absent.
        String roomTitle = StringUtils.substringBetween(title, "the room \"", "\"");
        if (NotificationType.MENTION == notificationType) {
            if (!app.prefs.pushRoomMentions().get()) {
                return;
            }
            // For example, the title 'user1 mentioned you in the room "Dev"' with text "hi" gives
            // the title Dev and the text "<b>user1: </b>hi".
            String person = StringUtils.substringBefore(title, " mentioned ");
            title = (isNotBlank(title)) ? roomTitle : title;
            text = "<b>"+person+": </b>" + text;

        } else if (NotificationType.ROOM_INVITE == notificationType) {
            if (!app.prefs.pushRoomInvites().get()) {
                return;
            }
            title = (isNotBlank(title)) ? "Room invite: " + roomTitle : "Room invite";
            // Joins using the bare sender JID; the room title then replaces chatID and the ticker
            // becomes the body.
            app.joinChat(sender);

            chatID = roomTitle;
            text = ticker;

        } else if (NotificationType.OTO_MESSAGE == notificationType && !app.prefs.pushOtoMessages().get()
                || (NotificationType.OTO_CALL == notificationType || NotificationType.OTO_CALL_HANGUP == notificationType)
                && !app.prefs.pushOtoCalls().get()) {
            // Because && binds tighter than ||, this drops one-to-one messages when
            // pushOtoMessages is off, and calls or hangups when pushOtoCalls is off.
            return;
        }

        // Prep a message and post it to our notification channel
        IncomingMessage imsg = new IncomingMessage(sender, notificationType, text, ticker, title, chatID);
        showNotification(imsg);

    }

    private void showNotification(IncomingMessage message) {
        RenriVikNotification notification = RenriVikNotification.newBuilder(message.jid)
                .notificationType(message.notificationType)
                .body(message.message)
                .ticker(message.ticker)
                .title(message.title)
                .senderId(message.senderId)
                .build();

        notification.post();
    }

    /**
     * The constructor takes chatID last and stores it as senderId, so for invites the
     * notification's senderId is the room title.
     */
    private static final class IncomingMessage {

        final String jid, message, ticker, title, senderId;
        final RenriVikNotification.NotificationType notificationType;

        IncomingMessage(String jid, NotificationType notificationType, String message, String ticker, String title, String senderId) {
            this.jid = jid;
            this.notificationType = notificationType;
            this.message = message;
            this.ticker = ticker;
            this.title = title;
            this.senderId = senderId;
        }

    }

}

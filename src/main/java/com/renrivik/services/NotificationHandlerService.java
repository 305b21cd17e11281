package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.WearableHttpUtils;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class NotificationHandlerService extends IntentService {
    public static final String ACTION_SEND_VOICE_REPLY = "sendVoiceReply";
    public static final String ACTION_RETRY = "retry";
    public static final String JID_EXTRA = "jid";
    public static final String SENDER_ID_EXTRA = "senderId";
    public static final String SENDER_NAME_EXTRA = "senderName";
    public static final String REPLY_TEXT_EXTRA = "replyText";
    public static final String NOTIFICATION_ID_EXTRA = "notificationId";
    public static final String ACTION_SEND_WEAR_ACTION_REPLY = "sendWearActionReply";
    public static final String ACTION_TEXT_EXTRA = "actionText";
    public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";

    @Inject UnreadTracker unreadTracker;
    @Inject RenriVikPrefs prefs;
    @Inject NotificationManager notificationManager;
    @Inject WearableHttpUtils wearableHttpUtils;

    private String replyText;

    public NotificationHandlerService() {
        super("NotificationHandlerService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        RenriVikApplication.getComponent(this).inject(this);
        replyText = extractResponseFromWearable(intent);
        final String action = intent.getAction();

        if (ACTION_SEND_VOICE_REPLY.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                sendVoiceReply(extras.getString(JID_EXTRA),
                               extras.getString(SENDER_ID_EXTRA),
                               extras.getString(SENDER_NAME_EXTRA));
            }
        } else if (ACTION_RETRY.equals(action)) {
            final Bundle extras = intent.getExtras();

            if (extras != null) {
                retry(extras.getString(JID_EXTRA),
                      extras.getString(SENDER_ID_EXTRA),
                      extras.getString(SENDER_NAME_EXTRA),
                      extras.getString(REPLY_TEXT_EXTRA),
                      extras.getInt(NOTIFICATION_ID_EXTRA));
            }
        } else if (ACTION_SEND_WEAR_ACTION_REPLY.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                sendWearActionReply(extras.getString(JID_EXTRA),
                                    extras.getString(SENDER_ID_EXTRA),
                                    extras.getString(SENDER_NAME_EXTRA),
                                    extras.getString(ACTION_TEXT_EXTRA));
            }

        }
    }

    void sendWearActionReply(final String jid, final String senderId, final String senderName, final String action) {
        sendMessage(jid, senderId, senderName, action);
        clearNotification(jid);
    }

    public static Intent createSendWearActionReplyIntent(final Context context, final String jid, final String senderId,
                                                         final String senderName, final String action) {
        final Intent intent = createIntent(context);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(SENDER_ID_EXTRA, senderId);
        intent.putExtra(SENDER_NAME_EXTRA, senderName);
        intent.putExtra(ACTION_TEXT_EXTRA, action);
        intent.setAction(ACTION_SEND_WEAR_ACTION_REPLY);

        return intent;
    }

    private static Intent createIntent(final Context context) {
        return new Intent(context, NotificationHandlerService.class);
    }

    void sendVoiceReply(final String jid, final String senderId, final String senderName) {
        sendMessage(jid, senderId, senderName, replyText);
        clearNotification(jid);
    }

    public static Intent createSendVoiceReplyIntent(final Context context, final String jid, String senderId, String senderName) {
        final Intent intent =  createIntent(context);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(SENDER_ID_EXTRA, senderId);
        intent.putExtra(SENDER_NAME_EXTRA, senderName);
        intent.setAction(ACTION_SEND_VOICE_REPLY);

        return intent;
    }

    private String extractResponseFromWearable(final Intent intent) {
        final Bundle remoteReplyBundle = RemoteInput.getResultsFromIntent(intent);
        return remoteReplyBundle != null ? remoteReplyBundle.getCharSequence(EXTRA_VOICE_REPLY).toString() : null;
    }


    private void sendMessage(String jid, String senderId, String senderName, String message) {
        if (StringUtils.isNotEmpty(message)) {
            wearableHttpUtils.sendReplyToChat(jid, senderId, senderName, message);
        }
    }

    private void clearNotification(String jid) {
        if (JIDUtils.isRoomJid(jid)) {
            unreadTracker.clearUnreadMentions(jid);
        } else if (JIDUtils.isUserJid(jid)) {
            unreadTracker.clear(jid);
        }
    }

    void retry(final String jid, final String senderId, final String senderName, final String replyText, final int notificationId) {
        sendMessage(jid, senderId, senderName, replyText);
        clearNotification(jid);
        notificationManager.cancel(notificationId);
    }

    public static Intent createRetryAction(final Context context, final String jid, String senderId,
                                           String senderName, final String replyText, int notificationId) {
        final Intent retryIntent = createIntent(context);
        retryIntent.putExtra(JID_EXTRA, jid);
        retryIntent.putExtra(SENDER_ID_EXTRA, senderId);
        retryIntent.putExtra(SENDER_NAME_EXTRA, senderName);
        retryIntent.putExtra(REPLY_TEXT_EXTRA, replyText);
        retryIntent.putExtra(NOTIFICATION_ID_EXTRA, notificationId);
        retryIntent.setAction(ACTION_RETRY);

        return retryIntent;
    }
}

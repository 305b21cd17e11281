/*
 * Resends a failed reply when its notification's Retry button fires. The static retryMessageSend
 * builds the intent, and onHandleIntent reads the same extras and calls the instance method on the
 * service's worker thread. The instance method cancels the error notification, sends through
 * HttpApi while blocking, and on failure posts a FAILED_MESSAGE notification built from the same
 * values.
 */
package com.renrivik.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.model.RenriVikNotification;
import com.renrivik.util.JIDUtils;

import javax.inject.Inject;

/**
 * Sends again a reply that failed, from the Retry button of its notification. The reply goes to
 * the room or user with the given id; if it fails again, the retry notification comes back.
 */
public class ReplyIntentService extends IntentService {

    private static final String TAG = ReplyIntentService.class.getSimpleName();

    public static final String ACTION_RETRY_MESSAGE_SEND = "retryMessageSend";
    public static final String JID_EXTRA = "jid";
    public static final String ID_EXTRA = "id";
    public static final String REPLY_TEXT_EXTRA = "replyText";
    public static final String ERROR_NOTIFICATION_ID_EXTRA = "errorNotificationId";

    /**
     * Filled in onCreate, which runs before any onHandleIntent, so both fields are set by the time
     * a retry runs.
     */
    @Inject HttpApi httpApi;
    @Inject NotificationManager notifManager;

    public ReplyIntentService() {
        super("ReplyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RenriVikApplication.getComponent(this).inject(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Other actions, and intents without extras, are ignored.
        if (ACTION_RETRY_MESSAGE_SEND.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing notification id reads as 0 and missing strings read as null; these are
                // passed on unchecked.
                retryMessageSend(extras.getInt(ERROR_NOTIFICATION_ID_EXTRA),
                        extras.getString(JID_EXTRA),
                        extras.getString(ID_EXTRA),
                        extras.getString(REPLY_TEXT_EXTRA));
            }
        }
    }

    void retryMessageSend(int errorNotificationId, String jid, String id, String replyText) {
        // Cancelled before sending, so the old notification is gone whether the send succeeds or a
        // new one is posted.
        notifManager.cancel(errorNotificationId);
        try {
            // The jid decides the endpoint: a room jid goes to rooms(), anything else to users(),
            // both keyed by the numeric id.
            if (JIDUtils.isRoomJid(jid)) {
                // toBlocking().first() waits for the first response on the worker thread. An
                // error, an empty response or a non-numeric or null id surfaces as a
                // RuntimeException and reaches the catch.
                httpApi.rooms().sendMessage(Integer.valueOf(id), new MessageRequest(replyText)).toBlocking().first();
            } else {
                httpApi.users().sendMessage(Integer.valueOf(id), new UserMessageRequest(replyText, false)).toBlocking().first();
            }
        } catch (RuntimeException e) {
            Sawyer.e(TAG, e, "Retrying the reply to %s failed", jid);
            RenriVikNotification.newBuilder(jid)
                    .notificationType(RenriVikNotification.NotificationType.FAILED_MESSAGE)
                    .body(replyText)
                    .senderId(id)
                    .build().post();
        }
    }

    /**
     * Keep the extra keys in step with onHandleIntent, which reads exactly these four.
     */
    public static Intent retryMessageSend(Context context, int errorNotificationId, String jid, String id, String replyText) {
        Intent intent = new Intent(context, ReplyIntentService.class);
        intent.setAction(ACTION_RETRY_MESSAGE_SEND);
        intent.putExtra(ERROR_NOTIFICATION_ID_EXTRA, errorNotificationId);
        intent.putExtra(JID_EXTRA, jid);
        intent.putExtra(ID_EXTRA, id);
        intent.putExtra(REPLY_TEXT_EXTRA, replyText);
        return intent;
    }
}

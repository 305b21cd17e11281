/*
 * Turns notification actions into calls on NotificationHandlerService. The nested IntentBuilder_
 * stamps one of three actions onto an intent together with the matching extras. onHandleIntent
 * first lets the parent handle the intent, then matches the action and reads the extras back under
 * the same keys. It then calls retry, sendVoiceReply or sendWearActionReply. Collaborators are
 * wired in init_, which onCreate runs before the parent's onCreate.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrivik.RenriVikPrefs_;
import com.renrivik.util.WearableHttpUtils_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class NotificationHandlerService_ extends NotificationHandlerService {
    /**
     * These key names must equal the literals onHandleIntent reads, such as "jid" and "senderId".
     * Renaming a constant without the matching literal makes that value arrive as null.
     */
    public final static String JID_EXTRA = "jid";
    public final static String SENDER_ID_EXTRA = "senderId";
    public final static String SENDER_NAME_EXTRA = "senderName";
    public final static String REPLY_TEXT_EXTRA = "replyText";
    public final static String NOTIFICATION_ID_EXTRA = "notificationId";
    public final static String ACTION_TEXT_EXTRA = "actionText";

    /**
     * Actions are compared with equals against these constants, so an intent with no action
     * matches none of them.
     */
    public final static String ACTION_RETRY = "retry";
    public final static String ACTION_SEND_VOICE_REPLY = "sendVoiceReply";
    public final static String ACTION_SEND_WEAR_ACTION_REPLY = "sendWearActionReply";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    /**
     * prefs is a new object each time the service is created, while wearableHttpUtils and
     * unreadTracker come from process-wide singletons.
     */
    private void init_() {
        this.prefs = new RenriVikPrefs_(this);
        this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        this.wearableHttpUtils = WearableHttpUtils_.getInstance_(this);
        this.unreadTracker = UnreadTracker_.getInstance_(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The parent's own handling runs for every intent before any action is matched here.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        // Each action branch needs extras. With none, control falls through to later checks, which
        // cannot match the same action, so the intent ends after the parent's handling.
        if (ACTION_RETRY.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                String jid = extras_.getString("jid");
                String senderId = extras_.getString("senderId");
                String senderName = extras_.getString("senderName");
                String replyText = extras_.getString("replyText");
                // getInt yields 0 when notificationId was never put, for example when the retry
                // action was set without using the builder's retry method.
                int notificationId = extras_.getInt("notificationId");
                super.retry(jid, senderId, senderName, replyText, notificationId);
                return ;
            }
        }
        // A voice reply carries only the conversation and sender extras; no reply text is read for
        // it.
        if (ACTION_SEND_VOICE_REPLY.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                String jid = extras_.getString("jid");
                String senderId = extras_.getString("senderId");
                String senderName = extras_.getString("senderName");
                super.sendVoiceReply(jid, senderId, senderName);
                return ;
            }
        }
        if (ACTION_SEND_WEAR_ACTION_REPLY.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                String jid = extras_.getString("jid");
                String senderId = extras_.getString("senderId");
                String senderName = extras_.getString("senderName");
                String actionText = extras_.getString("actionText");
                super.sendWearActionReply(jid, senderId, senderName, actionText);
            }
        }
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, NotificationHandlerService_.class);
        }

        /**
         * Each action method sets the action and then its extras in turn. Single-value setters
         * such as jid only add an extra and leave the action unset.
         */
        public IntentBuilder_ retry(String jid, String senderId, String senderName, String replyText, int notificationId) {
            super.action(ACTION_RETRY);
            jid(jid);
            senderId(senderId);
            senderName(senderName);
            replyText(replyText);
            notificationId(notificationId);
            return this;
        }

        public IntentBuilder_ jid(String jid) {
            return super.extra(JID_EXTRA, jid);
        }

        public IntentBuilder_ senderId(String senderId) {
            return super.extra(SENDER_ID_EXTRA, senderId);
        }

        public IntentBuilder_ senderName(String senderName) {
            return super.extra(SENDER_NAME_EXTRA, senderName);
        }

        public IntentBuilder_ replyText(String replyText) {
            return super.extra(REPLY_TEXT_EXTRA, replyText);
        }

        /**
         * Stored as an int extra so that getInt in onHandleIntent finds it; a value of another
         * type under this key would read as 0.
         */
        public IntentBuilder_ notificationId(int notificationId){
            return super.extra(NOTIFICATION_ID_EXTRA, notificationId);
        }

        public IntentBuilder_ sendVoiceReply(String jid, String senderId, String senderName) {
            super.action(ACTION_SEND_VOICE_REPLY);
            jid(jid);
            senderId(senderId);
            senderName(senderName);
            return this;
        }

        public IntentBuilder_ sendWearActionReply(String jid, String senderId, String senderName, String actionText) {
            super.action(ACTION_SEND_WEAR_ACTION_REPLY);
            jid(jid);
            senderId(senderId);
            senderName(senderName);
            actionText(actionText);
            return this;
        }

        public IntentBuilder_ actionText(String actionText){
            return super.extra(ACTION_TEXT_EXTRA, actionText);
        }
    }

}

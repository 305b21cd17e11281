/*
 * Sends a wearable reply into a chat over the HTTP API, routing on the jid. Room jids post a room
 * message, user jids post a one-to-one message, and any other jid is ignored. Each send runs
 * asynchronously and the method returns at once. Success posts a reply-sent analytics event.
 * Failure posts a failure event and, unless the error triggers a logout, shows a wearable retry
 * notification carrying the same jid, id, name and text.
 */
package com.renrivik.util;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import java.util.UUID;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WearableHttpUtils {

    private static final String TAG = WearableHttpUtils.class.getSimpleName();

    private final AuthenticationManager authManager;
    private final HttpApi httpApi;
    private final RenriVikNotificationManager renriVikNotificationManager;


    public WearableHttpUtils(AuthenticationManager authManager,
                             HttpApi httpApi,
                             RenriVikNotificationManager renriVikNotificationManager) {
        this.authManager = authManager;
        this.httpApi = httpApi;
        this.renriVikNotificationManager = renriVikNotificationManager;
    }

    /**
     * The id must be the numeric room or user id as a decimal string. Integer.valueOf throws
     * NumberFormatException on anything else, before any request is made.
     */
    public void sendReplyToChat(final String jid, final String id, final String name, final String replyText) {
        if (JIDUtils.isRoomJid(jid)) {
            handleRoomReply(jid, id, name, replyText);
        } else if (JIDUtils.isUserJid(jid)) {
            handle1On1Reply(jid, id, name, replyText);
        }
    }

    private void handleRoomReply(final String jid,
                                 final String roomId,
                                 final String roomName,
                                 final String replyText) {
        // subscribeOn(io) runs the request on the IO scheduler, and observeOn(computation)
        // delivers both callbacks on a computation thread, not on the caller's thread.
        httpApi.rooms().sendMessage(Integer.valueOf(roomId), new MessageRequest(replyText))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<MessageConfirmation>() {
                    @Override
                    public void call(MessageConfirmation messageConfirmation) {
                        Sawyer.d(TAG, "Reply to a room mention sent successfully %s", messageConfirmation);
                        final RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_REPLY_SENT_FROM_WEARABLE);
                        event.post();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        final RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_SEND_REPLY_FAILED);
                        event.post();
                        // logoutIfTokenInvalid decides from the error whether a logout happens;
                        // the retry notification is shown only when it returns false.
                        final boolean loggingOut = httpApi.logoutIfTokenInvalid(throwable, true);
                        if (!loggingOut) {
                            renriVikNotificationManager.createAndShowWearableRetryNotification(jid,
                                    roomId,
                                    roomName,
                                    replyText);
                        }
                    }
                });
    }

    private void handle1On1Reply(final String jid,
                                 final String userId,
                                 final String userName,
                                 final String replyText) {

        // One-to-one sends return a UUID instead of a MessageConfirmation; otherwise the
        // schedulers, events and failure handling match handleRoomReply.
        httpApi.users().sendMessage(Integer.valueOf(userId), new UserMessageRequest(replyText, false))
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<UUID>() {
                    @Override
                    public void call(UUID messageConfirmation) {
                        Sawyer.d(TAG, "Reply to a room mention sent successfully %s", messageConfirmation);

                        final RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_REPLY_SENT_FROM_WEARABLE);
                        event.post();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        final RenriVikAnalyticsEvent event = new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.CHAT_SEND_REPLY_FAILED);
                        event.post();
                        final boolean loggingOut = httpApi.logoutIfTokenInvalid(throwable, true);

                        // As in the room path, a logout suppresses the retry notification.
                        if (!loggingOut) {
                            renriVikNotificationManager.createAndShowWearableRetryNotification(jid,
                                    userId,
                                    userName,
                                    replyText);
                        }
                    }
                });
    }
}

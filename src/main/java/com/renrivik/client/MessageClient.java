/*
 * Sends new and edited chat messages over XMPP, pairs each sent message with the id of the room or
 * user it went to, and reports the outcome to a confirmation monitor. A public send or sendEdit
 * builds an observable that combines that id with the XMPP send result. The private send then
 * marks the message as sent and attaches success and failure tracking. A timeout that carries its
 * message is reported as timed out, and any other error is logged to Sawyer and Crashlytics.
 */
package com.renrivik.client;

import com.atlassian.android.core.logging.Sawyer;
import com.crashlytics.android.Crashlytics;
import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageChatHostIdPair;
import com.renrivik.model.Room;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.util.JIDUtils;
import com.renrivik.xmpp.clients.XmppMessageClient;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class MessageClient {

    private static final String TAG = "MessageClient";

    private XmppMessageClient messageClient;
    private RoomRepository roomRepo;
    private RenriVikPrefs prefs;
    private MessageConfirmationMonitor msgConfirmMonitor;

    public MessageClient(XmppMessageClient messageClient, RoomRepository roomRepo, RenriVikPrefs prefs,
                         MessageConfirmationMonitor msgConfirmMonitor)
    {
        this.messageClient = messageClient;
        this.roomRepo = roomRepo;
        this.prefs = prefs;
        this.msgConfirmMonitor = msgConfirmMonitor;
    }

    public Observable<MessageChatHostIdPair> send(RenriVikMessage message)
    {
        return send(message.cacheId, build(message, null));
    }

    public Observable<MessageChatHostIdPair> sendEdit(RenriVikMessage message, RenriVikMessage originMessage)
    {
        return send(message.cacheId, build(message, originMessage));
    }

    private Observable<MessageChatHostIdPair> send(final String cacheId, Observable<MessageChatHostIdPair> messageObservable) {
        // The monitor records the send when the observable is assembled, before anyone subscribes
        // to it.
        msgConfirmMonitor.sentMessage(cacheId);

        return messageObservable.doOnNext(onNextTracking).doOnError(onFailedTracking);
    }

    private Observable<MessageChatHostIdPair> build(RenriVikMessage message, RenriVikMessage originMessage)
    {
        long timeoutMs = prefs.connectionTimeoutDurationMilliseconds().get();
        Observable<RenriVikMessage> sentMessage = null;

        // A null origin message selects a plain send; otherwise the message is sent as an edit of
        // originMessage, both using the timeout from prefs.
        if (originMessage == null)
        {
            sentMessage = messageClient.sendMessage(message, timeoutMs);
        }
        else
        {
            sentMessage = messageClient.sendEditMessage(message, timeoutMs, originMessage);
        }

        // combineLatest emits only after both sources have emitted, and again whenever either
        // emits anew, so a room lookup that emits twice yields two pairs for one sent message.
        return Observable.combineLatest(
            getChatHostId(message.contextJid),
            sentMessage,
            new Func2<String, RenriVikMessage, MessageChatHostIdPair>() {
                @Override
                public MessageChatHostIdPair call(String chatHostId, RenriVikMessage sentMessage) {
                    return new MessageChatHostIdPair(chatHostId, sentMessage);
                }
            }
        );
    }

    private Observable<String> getChatHostId(String jid)
    {
        // Room JIDs map to the numeric id of the room found by bare JID; any other JID maps to its
        // user id, so user id 42 gives "42".
        if (JIDUtils.isRoomJid(jid))
        {
            return roomRepo.get(JIDUtils.bare(jid)).map(new Func1<Room, String>() {
                @Override
                public String call(Room room) {
                    return String.valueOf(room.id);
                }
            });
        }

        return Observable.just(String.valueOf(JIDUtils.getJidUserId(jid)));
    }

    private Action1<MessageChatHostIdPair> onNextTracking = new Action1<MessageChatHostIdPair>() {
        @Override
        public void call(MessageChatHostIdPair messageChatHostIdPair) {
            // A room with id 7 yields "r7", and a private chat with user 42 yields "p42".
            String trackingId = (JIDUtils.isRoomJid(messageChatHostIdPair.renriVikMessage.contextJid) ? "r" : "p") + messageChatHostIdPair.chatHostId;

            msgConfirmMonitor.confirmedMessageSent(messageChatHostIdPair.renriVikMessage.cacheId, trackingId);
        }
    };

    private Action1<Throwable> onFailedTracking = new Action1<Throwable>() {
        @Override
        public void call(Throwable err) {
            // Only a timeout that carries its failed message counts as a timeout; one without it
            // falls through to the logging below.
            if (err instanceof MessageTimeoutException)
            {
                RenriVikMessage failedMsg = ((MessageTimeoutException)err).getFailedMessage();

                if (failedMsg != null)
                {
                    msgConfirmMonitor.messageTimedOut(failedMsg.cacheId);
                    return;
                }
            }

            Sawyer.e(TAG, "Failure while confirming a message as sent!");
            Crashlytics.log("Failure while confirming a message as sent!");
            Crashlytics.logException(err);
        }
    };
}

/*
 * Sends a chat message, optionally as an edit of an earlier one, over the XMPP service and waits
 * for the server's echo with the same packet ID. The work runs inside Observable.create, so
 * nothing is sent until subscription, and each new subscriber sends the packet again. The
 * subscribing thread blocks until the echo arrives or the timeout passes.
 */
package com.renrivik.xmpp.clients;

import com.renrivik.exception.MessageTimeoutException;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.xmpp.RenriVikXmppService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;

import rx.Observable;
import rx.Subscriber;

public class XmppMessageClient {

    private MessageDataMapper messageDataMapper;
    private RenriVikXmppService xmppService;

    public XmppMessageClient(MessageDataMapper messageDataMapper, RenriVikXmppService xmppService) {
        this.messageDataMapper = messageDataMapper;
        this.xmppService = xmppService;
    }

    public Observable<RenriVikMessage> sendMessage(final RenriVikMessage message, final long timeout) {
        return sendEditMessage(message, timeout, null);
    }

    public Observable<RenriVikMessage> sendEditMessage(final RenriVikMessage message, final long timeout, final RenriVikMessage messageToEdit) {

        return Observable.create(new Observable.OnSubscribe<RenriVikMessage>() {
            @Override
            public void call(Subscriber<? super RenriVikMessage> subscriber) {

                Message response;

                if(xmppService.getConnection() != null) {
                    final Message m = messageDataMapper.from(message, messageToEdit);
                    // The collector is set up before sending, so an echo that comes back quickly
                    // is not missed.
                    final PacketCollector myCollector = xmppService.createPacketCollector(new PacketIDFilter(m.getPacketID()));

                    xmppService.sendPacket(m);

                    response = (Message) myCollector.nextResult(timeout);

                    // Cancelled whether or not a reply came, so the collector stops gathering
                    // packets.
                    myCollector.cancel();

                    // A null result means no packet with that ID arrived within the timeout, and
                    // this is reported as MessageTimeoutException.
                    if(response == null) {
                        subscriber.onError(new MessageTimeoutException(message));
                    } else {
                        // The echo of a one-to-one message comes from the sender, so the chat is the draft's.
                        subscriber.onNext(messageDataMapper.from(response).contextJid(message.contextJid).build());
                        subscriber.onCompleted();
                    }
                } else {
                    subscriber.onError(new MessageTimeoutException(message, "No connection."));
                }
            }
        });

    }
}

/*
 * Opens or closes chats in the application in response to chat state notifications.
 * registerConnection subscribes this object to a connection with a filter for four chat states.
 * Each matching packet reaches processPacket, which hands it to handleChatState. That method takes
 * at most one action per message, checking for gone first, then for a user message with a body,
 * then for an active state whose delay sender is the current session's user.
 */
package com.renrivik.xmpp.gateways;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

/**
 * PacketGateway implementation which listens for messages with chat state notifications.
 */
public class ChatStateGateway  implements PacketGateway, PacketListener {

    private final static String TAG = "ChatStateGateway";
    private final RenriVikApplication app;

    public ChatStateGateway(RenriVikApplication app) {
        this.app = app;
    }

    @Override
    public void registerConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Registering ChatStateGateway with %s", connection);

        // Paused is not among the four matched elements, so those notifications never reach this
        // listener.
        OrFilter activeFilter = new OrFilter(
                new PacketExtensionFilter(ChatState.active.toString(), "http://jabber.org/protocol/chatstates"),
                new PacketExtensionFilter(ChatState.gone.toString(), "http://jabber.org/protocol/chatstates")
        );
        OrFilter activeInactiveFilter = new OrFilter(
                activeFilter,
                new PacketExtensionFilter(ChatState.inactive.toString(), "http://jabber.org/protocol/chatstates")
        );

        connection.addPacketListener(this, new OrFilter(
                activeInactiveFilter,
                new PacketExtensionFilter(ChatState.composing.toString(), "http://jabber.org/protocol/chatstates")
        ));
    }

    @Override
    public void processPacket(Packet packet) {
        // Any exception raised while handling is logged here and is not thrown out of
        // processPacket.
        try {
            handleChatState((Message) packet);
        } catch(Exception e) {
            Sawyer.e(TAG, e, "Exception while handling chat state packet.");
        }
    }

    void handleChatState(Message message) {
        Sawyer.d(TAG, "ChatStateGateway handling state %s", message.toString());

        String jid = message.getFrom();
        DetailedDelayInformation did = (DetailedDelayInformation)message.getExtension("urn:xmpp:delay");
        // Null when the message has no delay extension.
        String from = did != null ? JIDUtils.bare(did.getFrom()) : null;

        ChatStateExtension extension = (ChatStateExtension)message.getExtension("http://jabber.org/protocol/chatstates");

        // This goes before the other filters so we can handle chat state messages without bodies
        if (extension != null && extension.getElementName().equals(ChatState.gone.toString())) {
            app.closeChat(jid, false);
        }
        // Now check to see if we should open up a chat in the window when a message from a user comes in
        else if (JIDUtils.isUserJid(jid) && StringUtils.isNotEmpty(message.getBody())) {
            // A user JID with a non-empty body opens the chat even when the attached state is
            // composing or inactive.
            app.joinChat(jid);
        }
        // Finally, let's see if we've had some activity in a chat room.  It's probably from another session
        else if (StringUtils.equals(from, getCurrentSessionBareJid()) &&
                extension != null && extension.getElementName().equals(ChatState.active.toString())) {
            // Reached only when the bare sender from the delay extension equals the current
            // session's bare JID and the state is active.
            app.joinChat(jid);
        }
    }

    /**
     * Falls back to an empty string when there is no session or no user, so a null sender from a
     * missing delay extension does not match an absent session.
     */
    String getCurrentSessionBareJid() {
        return (app.getCurrentSession() != null)
                && (app.getCurrentSession().user != null)
                ? app.getCurrentSession().user.bareJid : "";
    }

}

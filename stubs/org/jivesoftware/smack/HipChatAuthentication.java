/*
 * Stand-in for org.jivesoftware.smack.HipChatAuthentication of the modified Smack 3.x the app was
 * built on (not served): the sign-in with the app's own packet (com.renrivik.extensions.AuthPacket)
 * and the server's answer, written from the app's callers. The exchange is in stubs/PROTOCOL.md.
 */
package org.jivesoftware.smack;

import com.renrivik.xmpp.RenriVikAuthenticationResult;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends the sign-in packet on a connection and waits for the server's answer: an IQ holding
 * <auth xmlns="http://renrivik.com" jid=".." oauth_token=".." web_host=".." api_host=".."
 * chat_host=".." muc_host=".."/>. A refusal is an IQ of type error, or a stream error (for
 * example "policy-violation" when the account is locked out); both give an
 * {@link AuthenticationException}. An answer without a jid is an unknown answer.
 */
public class HipChatAuthentication {

    public static final String NAMESPACE = "http://renrivik.com";

    static final String UNKNOWN_AUTH_RESPONSE = "Unknown authentication response from the server";

    private final Connection connection;

    HipChatAuthentication(Connection connection) {
        this.connection = connection;
    }

    /**
     * True for the error of an answer to the sign-in packet that could not be understood.
     */
    public static boolean isExceptionUnknownAuthResponse(Exception e) {
        return e instanceof XMPPException && UNKNOWN_AUTH_RESPONSE.equals(e.getMessage());
    }

    RenriVikAuthenticationResult authenticate(Packet authPacket) throws XMPPException {
        final PacketCollector collector = connection.createPacketCollector(new PacketTypeFilter(Answer.class));
        // The connection may close instead of answering: that ends the wait at once.
        ConnectionListener closeListener = new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                collector.processPacket(new Answer(e));
            }
        };
        connection.addConnectionListener(closeListener);
        Answer answer;
        try {
            connection.sendPacket(authPacket);
            answer = (Answer) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            collector.cancel();
            connection.removeConnectionListener(closeListener);
        }

        if (answer == null) {
            throw new XMPPException("No response from the server.");
        }
        if (answer.closedOnError != null) {
            if (answer.closedOnError instanceof XMPPException) {
                XMPPException e = (XMPPException) answer.closedOnError;
                if (e.getStreamError() != null) {
                    throw new AuthenticationException(e.getStreamError());
                }
                throw e;
            }
            throw new XMPPException(answer.closedOnError);
        }
        if (answer.getType() == IQ.Type.ERROR) {
            throw new AuthenticationException(answer.getError());
        }
        if (answer.jid == null) {
            throw new XMPPException(UNKNOWN_AUTH_RESPONSE);
        }
        return new RenriVikAuthenticationResult(answer.jid, answer.oAuthToken, answer.webHost,
                answer.apiHost, answer.chatHost, answer.mucHost);
    }

    /**
     * Reads the <auth/> element of the answer; the parser stands on its start tag.
     */
    public static IQ parseAnswer(XmlPullParser parser) throws Exception {
        Answer answer = new Answer(null);
        answer.jid = parser.getAttributeValue("", "jid");
        answer.oAuthToken = parser.getAttributeValue("", "oauth_token");
        answer.webHost = parser.getAttributeValue("", "web_host");
        answer.apiHost = parser.getAttributeValue("", "api_host");
        answer.chatHost = parser.getAttributeValue("", "chat_host");
        answer.mucHost = parser.getAttributeValue("", "muc_host");
        while (!(parser.next() == XmlPullParser.END_TAG && "auth".equals(parser.getName()))) {
            // skip what the element holds
        }
        return answer;
    }

    static class Answer extends IQ {
        final Exception closedOnError;
        String jid;
        String oAuthToken;
        String webHost;
        String apiHost;
        String chatHost;
        String mucHost;

        Answer(Exception closedOnError) {
            this.closedOnError = closedOnError;
        }

        @Override
        public String getChildElementXML() {
            return "<auth xmlns=\"" + NAMESPACE + "\"/>";
        }
    }
}

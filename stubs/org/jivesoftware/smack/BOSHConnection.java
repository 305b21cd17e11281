/*
 * Stand-in for org.jivesoftware.smack.BOSHConnection of the modified Smack 3.x the app was built on
 * (not served), written from the app's callers: an XMPP connection over BOSH (XEP-0124/0206) through
 * JBOSH's BOSHClient, which sends with the app's OkHttpResponse. Packets are read with Smack's own
 * PacketParserUtils and handed to collectors and listeners as XMPPConnection does; the sign-in is
 * the one of HipChatAuthentication. A server that does not take the app's sign-in over BOSH ends
 * the BOSH session with the condition "see-other-uri": the login then fails with
 * UnsupportedServerException (see stubs/PROTOCOL.md).
 */
package org.jivesoftware.smack;

import com.renrivik.extensions.AuthPacket;
import com.renrivik.xmpp.RenriVikAuthenticationResult;

import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.igniterealtime.jbosh.AbstractBody;
import org.igniterealtime.jbosh.BOSHClient;
import org.igniterealtime.jbosh.BOSHClientConnEvent;
import org.igniterealtime.jbosh.BOSHClientConnListener;
import org.igniterealtime.jbosh.BOSHClientResponseListener;
import org.igniterealtime.jbosh.BOSHException;
import org.igniterealtime.jbosh.BOSHMessageEvent;
import org.igniterealtime.jbosh.BodyQName;
import org.igniterealtime.jbosh.ComposableBody;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Carries XMPP stanzas over a BOSH session. connect() builds a BOSHClient from the configuration's
 * client config, sends the session-request body, then waits on stateLock for up to the packet
 * reply timeout until ConnListener reports the session up or failed. PacketReader reads each
 * response body: it records the sid, inactivity and terminate condition, then parses message, iq
 * and presence children. Those go to packet collectors, and on one daemon thread to listeners.
 * Login sends an AuthPacket, then loads the roster and sends presence as configured. disconnect()
 * and a failed connect clear the client under stateLock, so events from an old client are ignored.
 */
public class BOSHConnection extends Connection {

    public static final String BOSH_URI = "http://jabber.org/protocol/httpbind";
    public static final String XMPP_BOSH_NS = "urn:xmpp:xbosh";
    static final String UNSUPPORTED_SERVER_CONDITION = "see-other-uri";

    static {
        // JBOSH's BOSHClient takes its HTTP sender from this property: the app's OkHttp one.
        if (System.getProperty("org.igniterealtime.jbosh.HTTPSender") == null) {
            System.setProperty("org.igniterealtime.jbosh.HTTPSender", "org.igniterealtime.jbosh.OkHttpSender");
        }
    }

    /**
     * The answer of a server that does not take the app's sign-in over BOSH: the caller goes on
     * with the direct socket.
     */
    public static class UnsupportedServerException extends XMPPException {
        public UnsupportedServerException() {
            super("The server does not support this client over BOSH");
        }
    }

    private final BOSHConfiguration boshConfig;
    private final Object stateLock = new Object();
    private BOSHClient client;
    private ExecutorService listenerExecutor;
    private boolean wasCreated = false;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private Throwable connectFailure;
    private String sessionId;
    private Integer inactivity;
    private String terminateCondition;
    private String user;
    private Roster roster;

    public BOSHConnection(BOSHConfiguration config) {
        super(config);
        this.boshConfig = config;
    }

    @Override
    public void connect() throws XMPPException {
        if (connected) {
            throw new IllegalStateException("Already connected to a server.");
        }
        if (boshConfig.getClientConfig() == null) {
            throw new XMPPException("No BOSH client configuration");
        }
        BOSHClient newClient = BOSHClient.create(boshConfig.getClientConfig());
        synchronized (stateLock) {
            client = newClient;
            connectFailure = null;
            sessionId = null;
            inactivity = null;
            terminateCondition = null;
        }
        listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Smack BOSH Listener Processor (" + connectionCounterValue + ")");
                thread.setDaemon(true);
                return thread;
            }
        });
        newClient.addBOSHClientConnListener(new ConnListener(newClient));
        newClient.addBOSHClientResponseListener(new PacketReader(newClient));
        try {
            newClient.send(ComposableBody.builder()
                    .setNamespaceDefinition("xmpp", XMPP_BOSH_NS)
                    .setAttribute(BodyQName.createWithPrefix(XMPP_BOSH_NS, "version", "xmpp"), "1.0")
                    .build());
            synchronized (stateLock) {
                long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
                long left;
                while (!connected && connectFailure == null && (left = end - System.currentTimeMillis()) > 0) {
                    stateLock.wait(left);
                }
            }
        } catch (BOSHException e) {
            connectFailure = e;
        } catch (InterruptedException e) {
            connectFailure = e;
        }
        if (!connected) {
            Throwable failure = connectFailure;
            shutdown();
            throw new XMPPException("Connection to the BOSH server " + getHost() + " failed", failure);
        }
        if (!wasCreated) {
            wasCreated = true;
            for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
                listener.connectionCreated(this);
            }
        }
    }

    @Override
    public RenriVikAuthenticationResult login(String username, String password, String resource) throws XMPPException {
        return login(AuthPacket.createUserPassAuthPacket(username, password, resource, false));
    }

    @Override
    public RenriVikAuthenticationResult loginWithOAuthToken(String accessToken, String resource) throws XMPPException {
        return login(AuthPacket.createOAuthAuthPacket(accessToken, resource, false));
    }

    private synchronized RenriVikAuthenticationResult login(Packet authPacket) throws XMPPException {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        RenriVikAuthenticationResult result = authenticate(authPacket);
        user = result.jid;
        authenticated = true;
        if (roster == null) {
            roster = new Roster(this);
        }
        if (config.isRosterLoadedAtLogin()) {
            roster.reload();
        }
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
        return result;
    }

    @Override
    public void loginAnonymously() throws XMPPException {
        throw new XMPPException("Anonymous login is not supported");
    }

    @Override
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        firePacketInterceptors(packet);
        try {
            client.send(ComposableBody.builder().setPayloadXML(packet.toXML()).build());
            firePacketSendingListeners(packet);
        } catch (BOSHException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect(Presence unavailablePresence) {
        boolean wasConnected = connected;
        BOSHClient oldClient = forgetClient();
        if (oldClient == null) {
            return;
        }
        boolean terminating = false;
        if (wasConnected) {
            try {
                // JBOSH ends the session itself when the answer to this comes.
                oldClient.disconnect(ComposableBody.builder()
                        .setPayloadXML(unavailablePresence.toXML()).build());
                terminating = true;
            } catch (BOSHException e) {
                // the session is gone already
            }
        }
        if (!terminating) {
            oldClient.close();
        }
        // Also after an error: a closed connection is not to be reconnected.
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosed();
        }
    }

    private void shutdown() {
        BOSHClient oldClient = forgetClient();
        if (oldClient != null) {
            oldClient.close();
        }
    }

    /**
     * Forgets the current BOSH client (its later events are ignored) and returns it.
     */
    private BOSHClient forgetClient() {
        BOSHClient oldClient;
        synchronized (stateLock) {
            oldClient = client;
            client = null;
            connected = false;
            authenticated = false;
            stateLock.notifyAll();
        }
        if (listenerExecutor != null) {
            listenerExecutor.shutdown();
        }
        return oldClient;
    }

    /**
     * The "inactivity" the connection manager gave when the session started, in seconds.
     */
    public Integer getBoshInactivityTimeout() {
        return inactivity;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getConnectionID() {
        return sessionId;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    public boolean isSecureConnection() {
        return boshConfig.isUsingHTTPS();
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    @Override
    public Roster getRoster() {
        synchronized (this) {
            if (roster == null) {
                roster = new Roster(this);
            }
            return roster;
        }
    }

    private void notifyConnectionError(Exception e) {
        for (ConnectionListener listener : getConnectionListeners()) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void processPacket(final Packet packet) {
        for (PacketCollector collector : getPacketCollectors()) {
            collector.processPacket(packet);
        }
        listenerExecutor.submit(new Runnable() {
            public void run() {
                for (ListenerWrapper listenerWrapper : recvListeners.values()) {
                    listenerWrapper.notifyListener(packet);
                }
            }
        });
    }

    /**
     * Follows the state of the BOSH session.
     */
    private class ConnListener implements BOSHClientConnListener {
        private final BOSHClient owner;

        ConnListener(BOSHClient owner) {
            this.owner = owner;
        }

        public void connectionEvent(BOSHClientConnEvent event) throws UnsupportedServerException {
            boolean wasConnected;
            synchronized (stateLock) {
                if (owner != client) {
                    return;
                }
                wasConnected = connected;
                connected = event.isConnected();
                if (!connected) {
                    authenticated = false;
                    connectFailure = event.getCause() != null ? event.getCause() : new BOSHException("Session closed");
                }
                stateLock.notifyAll();
            }
            if (connected || !wasConnected) {
                return;
            }
            if (!event.isError()) {
                for (ConnectionListener listener : getConnectionListeners()) {
                    listener.connectionClosed();
                }
            } else if (UNSUPPORTED_SERVER_CONDITION.equals(terminateCondition)) {
                UnsupportedServerException unsupported = new UnsupportedServerException();
                notifyConnectionError(unsupported);
                throw unsupported;
            } else {
                notifyConnectionError(new XMPPException(event.getCause()));
            }
        }
    }

    /**
     * Reads the session attributes and the stanzas of each response.
     */
    private class PacketReader implements BOSHClientResponseListener {
        private final BOSHClient owner;

        PacketReader(BOSHClient owner) {
            this.owner = owner;
        }

        public void responseReceived(BOSHMessageEvent event) {
            if (owner != client) {
                return;
            }
            AbstractBody body = event.getBody();
            String sid = body.getAttribute(BodyQName.create(BOSH_URI, "sid"));
            if (sid != null && sessionId == null) {
                sessionId = sid;
                String inactivityValue = body.getAttribute(BodyQName.create(BOSH_URI, "inactivity"));
                if (inactivityValue != null) {
                    inactivity = Integer.valueOf(inactivityValue);
                }
            }
            if ("terminate".equals(body.getAttribute(BodyQName.create(BOSH_URI, "type")))) {
                terminateCondition = body.getAttribute(BodyQName.create(BOSH_URI, "condition"));
            }
            try {
                XmlPullParser parser = new MXParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new StringReader(body.toXML()));
                int eventType = parser.getEventType();
                do {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                        String name = parser.getName();
                        if ("message".equals(name)) {
                            processPacket(PacketParserUtils.parseMessage(parser));
                        } else if ("iq".equals(name)) {
                            processPacket(PacketParserUtils.parseIQ(parser, BOSHConnection.this));
                        } else if ("presence".equals(name)) {
                            processPacket(PacketParserUtils.parsePresence(parser));
                        } else if ("error".equals(name)) {
                            StreamError streamError = PacketParserUtils.parseStreamError(parser);
                            notifyConnectionError(new XMPPException(streamError));
                        }
                    }
                } while (eventType != XmlPullParser.END_DOCUMENT);
            } catch (Exception e) {
                if (connected) {
                    notifyConnectionError(e);
                }
            }
        }
    }
}

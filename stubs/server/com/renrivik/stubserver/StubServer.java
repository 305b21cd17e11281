package com.renrivik.stubserver;

import com.renrivik.stubserver.ChatStore.Room;
import com.renrivik.stubserver.ChatStore.User;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for the app's chat service, on 127.0.0.1 only: HTTPS (BOSH at /http-bind and the REST
 * API, see HttpFront) on one port and the direct XMPP socket, TLS from the first byte, on another
 * (see XmppSession). The data lives in memory (ChatStore), seeded from seed.json.
 *
 * <p>The app reaches it through its own settings: the server-domain screen with 127.0.0.1 and
 * certificate checks off sets boshHost, connectHost and apiHost; BOSH and the domain check go to
 * port 443 (fixed in ConnectionService and ServerDomainView), the socket to the connectPort
 * setting (5223 by default); after sign-in the auth reply's api_host carries the HTTPS port.
 *
 * <p>Run alone: {@code java com.renrivik.stubserver.StubServer [seed.json] [httpsPort] [socketPort]}.
 */
public class StubServer implements Closeable {

    public static final String HOST = "127.0.0.1";

    public final ChatStore store;
    private final ServerSocket socketServer;
    private final HttpFront https;
    private final List<XmppSession> sessions = new ArrayList<>();
    /** Bare room jid to its occupants by nickname. */
    private final Map<String, Map<String, XmppSession>> occupants = new LinkedHashMap<>();

    public StubServer(Path seed, int httpsPort, int socketPort) throws IOException, GeneralSecurityException {
        store = new ChatStore(seed);
        socketServer = Tls.context().getServerSocketFactory().createServerSocket(socketPort, 50, InetAddress.getByName(HOST));
        ((SSLServerSocket) socketServer).setUseClientMode(false);
        try {
            https = new HttpFront(this, httpsPort);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            socketServer.close();
            throw e;
        }
        Thread acceptor = new Thread(this::accept, "stand-in socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Prints what passes when the system property stubserver.trace is set. */
    static void trace(String line) {
        if (System.getProperty("stubserver.trace") != null) {
            System.out.println("[stand-in] " + line);
        }
    }

    /** The stand-in on free ports with the seed beside its sources. */
    public static StubServer onFreePorts() throws IOException, GeneralSecurityException {
        return new StubServer(defaultSeed(), 0, 0);
    }

    /** The stand-in's certificate, for a client that trusts it as a phone trusts the real service's. */
    public static Certificate certificate() throws IOException, GeneralSecurityException {
        return Tls.certificate();
    }

    public static Path defaultSeed() {
        return Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
    }

    public int httpsPort() {
        return https.port();
    }

    public int socketPort() {
        return socketServer.getLocalPort();
    }

    /** The host (and port, when not 443) the app's REST and web calls use. */
    public String httpsHost() {
        return httpsPort() == 443 ? HOST : HOST + ":" + httpsPort();
    }

    private void accept() {
        while (!socketServer.isClosed()) {
            try {
                final Socket socket = socketServer.accept();
                final XmppSession session = new XmppSession(this, socket);
                Thread reader = new Thread(session::run, "stand-in session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    synchronized void signedIn(XmppSession session) {
        sessions.add(session);
    }

    /** Takes the session out of its rooms and tells the others it has gone. */
    void signedOut(XmppSession session) {
        List<String> rooms;
        synchronized (this) {
            if (!sessions.remove(session)) {
                return;
            }
            rooms = new ArrayList<>(session.rooms.keySet());
        }
        for (String room : rooms) {
            leave(session, room);
        }
        session.presence = null;
        broadcastPresence(session);
    }

    synchronized List<XmppSession> sessions(User user) {
        List<XmppSession> found = new ArrayList<>();
        for (XmppSession session : sessions) {
            if (session.user.id == user.id) {
                found.add(session);
            }
        }
        return found;
    }

    /** Whether someone is in the room (its bare jid) under the nickname now. */
    public synchronized boolean isInRoom(String roomJid, String nick) {
        return occupants.containsKey(roomJid) && occupants.get(roomJid).containsKey(nick);
    }

    /** Whether a client of the user with this e-mail address is signed in on the socket now. */
    public synchronized boolean isSignedIn(String email) {
        for (XmppSession session : sessions) {
            if (session.user.email.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the session's presence to everyone else and, when it is available, theirs to it; an
     * available presence goes back to its sender too (RFC 6121, 4.2.2).
     */
    void broadcastPresence(XmppSession from) {
        List<XmppSession> others;
        synchronized (this) {
            others = new ArrayList<>(sessions);
        }
        for (XmppSession other : others) {
            if (other == from && from.presence == null) {
                continue;
            }
            other.send("<presence from='" + Xml.esc(from.fullJid) + "' to='" + Xml.esc(other.fullJid) + "'"
                    + (from.presence == null ? " type='unavailable'/>" : ">" + from.presence + "</presence>"));
            if (other != from && from.presence != null) {
                from.sendPresenceOf(other);
            }
        }
    }

    /** Joins the room; the joiner hears of at most maxPresences others already in it (the app's limit). */
    void join(XmppSession session, Room room, String nick, int maxPresences) {
        String roomJid = store.roomJid(room);
        if ("private".equals(room.privacy) && !room.members.contains(session.user.id)) {
            session.send("<presence type='error' from='" + roomJid + "/" + Xml.esc(nick) + "' to='" + Xml.esc(session.fullJid)
                    + "'><error type='auth'><registration-required xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></presence>");
            return;
        }
        Map<String, XmppSession> inRoom;
        synchronized (this) {
            inRoom = occupants.computeIfAbsent(roomJid, key -> new LinkedHashMap<>());
            inRoom.put(nick, session);
            session.rooms.put(roomJid, nick);
            inRoom = new LinkedHashMap<>(inRoom);
        }
        int told = 0;
        for (Map.Entry<String, XmppSession> occupant : inRoom.entrySet()) {
            if (occupant.getValue() != session) {
                if (told++ < maxPresences) {
                    session.send(session.occupantPresence(roomJid, occupant.getKey(), occupant.getValue(), session.fullJid, false, false));
                }
                occupant.getValue().send(session.occupantPresence(roomJid, nick, session, occupant.getValue().fullJid, false, false));
            }
        }
        session.send(session.occupantPresence(roomJid, nick, session, session.fullJid, true, false));
        session.send("<message type='groupchat' from='" + roomJid + "' to='" + Xml.esc(session.fullJid) + "'><subject>"
                + Xml.esc(room.topic) + "</subject></message>");
    }

    void leave(XmppSession session, String roomJid) {
        String nick = session.rooms.remove(roomJid);
        if (nick == null) {
            return;
        }
        Map<String, XmppSession> inRoom;
        synchronized (this) {
            inRoom = occupants.get(roomJid);
            inRoom.remove(nick);
            inRoom = new LinkedHashMap<>(inRoom);
        }
        session.send(session.occupantPresence(roomJid, nick, session, session.fullJid, true, true));
        for (Map.Entry<String, XmppSession> occupant : inRoom.entrySet()) {
            occupant.getValue().send(session.occupantPresence(roomJid, nick, session, occupant.getValue().fullJid, false, true));
        }
    }

    synchronized List<XmppSession> occupants(String roomJid) {
        Map<String, XmppSession> inRoom = occupants.get(roomJid);
        return inRoom == null ? new ArrayList<XmppSession>() : new ArrayList<>(inRoom.values());
    }

    /** The nicknames in a room now. */
    synchronized List<String> nicknames(String roomJid) {
        Map<String, XmppSession> inRoom = occupants.get(roomJid);
        return inRoom == null ? new ArrayList<String>() : new ArrayList<>(inRoom.keySet());
    }

    /** Cuts every client off, as a server restart or a network loss would. */
    public void dropConnections() {
        List<XmppSession> all;
        synchronized (this) {
            all = new ArrayList<>(sessions);
        }
        for (XmppSession session : all) {
            session.close();
        }
    }

    @Override
    public void close() throws IOException {
        https.stop();
        socketServer.close();
        dropConnections();
    }

    public static void main(String[] args) throws Exception {
        Path seed = args.length > 0 ? Paths.get(args[0]) : defaultSeed();
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        int socketPort = args.length > 2 ? Integer.parseInt(args[2]) : 5223;
        StubServer server = new StubServer(seed, httpsPort, socketPort);
        System.out.println("Stand-in chat server on " + HOST + ": HTTPS (BOSH, REST) port " + server.httpsPort()
                + ", XMPP socket port " + server.socketPort() + ", seed " + seed.toAbsolutePath());
        for (User user : server.store.users()) {
            System.out.println("  " + user.email + " / " + user.password);
        }
        Thread.currentThread().join();
    }
}

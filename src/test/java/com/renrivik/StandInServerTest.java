package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrivik.RenriVikConnection.ConnectionFlavor;
import com.renrivik.extensions.HistoryRequest;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.RoomHashIQ;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.RoomSyncResponse;
import com.renrivik.http.model.UserSyncResponse;
import com.renrivik.stubserver.StubServer;
import com.renrivik.util.VersionHasher;
import com.renrivik.xmpp.RenriVikAuthenticationResult;
import com.renrivik.xmpp.filter.HistoryFilter;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jivesoftware.smack.AuthenticationException;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;


/**
 * The stand-in chat server (stubs/server) against the app's own connection code, set up as
 * ConnectionService.initializeConnection sets it up for a custom host 127.0.0.1 with certificate
 * checks off; only the ports are the stand-in's free ones.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    /**
     * The room every chat test joins; it is also the first auto-join entry and the first synced
     * room the tests expect.
     */
    private static final String LOBBY = "1_lobby@conf.stand-in.test";
    /**
     * Shared by every test; set in startServer before any test runs and closed in stopServer.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Free ports keep this server from clashing with another one listening on the machine;
        // tests reach it only through httpsHost and socketPort.
        server = StubServer.onFreePorts();
        // Done once, before any connection is made, so incoming stanzas are handled as in the app;
        // the casts after ask rely on replies arriving as StartupIQ and RoomHashIQ.
        RenriVikApplication.initializeProviders();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Runs after all tests, so connections a test leaves open end here at the latest.
        server.close();
    }

    /** BOSH first; the stand-in refuses the sign-in there and the socket takes it, as ConnectionService goes. */
    private static RenriVikAuthenticationResult signIn(RenriVikConnection conn, String email, String password)
            throws Exception {
        conn.connect();
        try {
            conn.loginWithUserPass(email, password, "Android-1");
            fail("the stand-in takes no sign-in over BOSH");
        } catch (BOSHConnection.UnsupportedServerException e) {
            // Changing the flavour needs a new connect before the second login.
            conn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
            conn.connect();
        }
        // A wrong password surfaces only here as AuthenticationException, because the BOSH attempt
        // always ends in UnsupportedServerException first.
        return conn.loginWithUserPass(email, password, "Android-1");
    }

    private static Packet ask(RenriVikConnection conn, Packet request, Class<? extends Packet> answer) {
        // The filter matches by class only, so any packet of that type counts as the answer, not
        // just the reply to this request.
        PacketCollector collector = conn.createPacketCollector(new PacketTypeFilter(answer));
        conn.sendPacket(request);
        // Waits up to 10 s; a null result fails the assertion below with the expected class name.
        Packet reply = collector.nextResult(10000);
        // Cancelled so the collector stops queueing packets for the rest of the test.
        collector.cancel();
        assertNotNull("no " + answer.getSimpleName(), reply);
        return reply;
    }

    private static void join(RenriVikConnection conn, String nick) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(LOBBY + "/" + nick);
        MUCInitialPresence mucip = new MUCInitialPresence();
        MUCInitialPresence.History history = new MUCInitialPresence.History();
        // Zero history stanzas keeps the room from replaying old messages on join, so later
        // collectors see only new traffic.
        history.setMaxStanzas(0);
        mucip.setHistory(history);
        presence.addExtension(mucip);
        // The room's presence from our own occupant address confirms the join; waiting for it
        // makes sure messages sent next reach joined occupants.
        PacketCollector self = conn.createPacketCollector(
                new AndFilter(new PacketTypeFilter(Presence.class), new FromMatchesFilter(LOBBY + "/" + nick)));
        conn.sendPacket(presence);
        assertNotNull(self.nextResult(5000));
        self.cancel();
    }

    @Test(timeout = 120000)
    public void passwordSignInGivesHostsStartupAndMatchingRoomHash() throws Exception {
        RenriVikConnection conn = StandInSession.connection(server);
        RenriVikAuthenticationResult result = signIn(conn, "ada@stand-in.test", "analytical");
        assertEquals(ConnectionFlavor.DIRECT_SOCKET, conn.getActiveConnectionFlavor());
        // User 1 on the chat host with the resource given at sign-in; alan, user 3, gets 1_3 in
        // the last test.
        assertEquals("1_1@chat.stand-in.test/Android-1", result.jid);
        assertEquals(server.httpsHost(), result.apiHost);
        assertEquals("conf.stand-in.test", result.mucHost);
        assertNotNull(result.oAuthToken);

        StartupIQ startup = (StartupIQ) ask(conn, new StartupIQ(), StartupIQ.class);
        assertEquals("1", startup.getUserId());
        assertEquals(Arrays.asList(LOBBY, "1_engines@conf.stand-in.test"), startup.getAutoJoinList());

        RoomHashIQ hash = (RoomHashIQ) ask(conn, new RoomHashIQ(), RoomHashIQ.class);
        // The hash is recomputed in the test from the same two version and id pairs, so equality
        // shows server and app hash them alike.
        String expected = new VersionHasher().createVersionHash(
                Arrays.asList(new VersionIDPair(11, "1"), new VersionIDPair(10, "1")));
        assertEquals(expected, hash.getHash());
        conn.disconnect();
    }

    @Test(timeout = 120000)
    public void restSyncAfterSignInListsTheSeedsRoomsAndUsers() throws Exception {
        RenriVikConnection conn = StandInSession.connection(server);
        RenriVikAuthenticationResult result = signIn(conn, "grace@stand-in.test", "cobol");
        // as ConnectionService does once the XMPP sign-in is through, on a custom host without cert checks
        RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        app.prefs.requireCertValidation().set(false);
        app.prefs.apiHost().set(result.apiHost);
        app.httpApi.setApiHost(result.apiHost);
        app.httpApi.getAuthManager().setOauthTokenForUserPass(result.oAuthToken);

        RoomSyncResponse rooms = app.httpApi.syncRooms(true, new HashMap<String, String>());
        assertFalse(rooms.error);
        // The seed has two rooms, the lobby first and Engines second.
        assertEquals(2, rooms.changedRooms.size());
        assertEquals(LOBBY, rooms.changedRooms.get(0).jid);
        assertEquals("Engines", rooms.changedRooms.get(1).name);
        UserSyncResponse users = app.httpApi.syncUsers(false, Collections.singletonMap("1", "1"));
        // Grace's name first among the three users the seed returns for this call.
        assertEquals(3, users.changedUsers.size());
        assertEquals("Grace Hopper", users.changedUsers.get(0).name);
        conn.disconnect();
    }

    /**
     * Certificate checks turned off for the user's own server stay on for every other host: here
     * one on localhost with a self-signed certificate of its own.
     */
    @Test(timeout = 120000)
    public void certificateChecksAreOffForTheApiHostAlone() throws Exception {
        File keystore = File.createTempFile("other-host", ".p12");
        // createTempFile leaves an empty file, which keytool would try to load as an existing
        // keystore; deleting it lets keytool write a new one at that path.
        keystore.delete();
        keystore.deleteOnExit();
        char[] password = "other-host".toCharArray();
        // keytool from the running JDK must exit with 0; inheritIO shows its output in the test
        // log.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "other", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", new String(password))
                .inheritIO().start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given: this context serves a certificate and checks none.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpsServer other = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        other.setHttpsConfigurator(new HttpsConfigurator(tls));
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        other.start();
        try {
            RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
            app.prefs.requireCertValidation().set(false);
            app.httpApi.setApiHost(server.httpsHost());
            HttpsURLConnection own = (HttpsURLConnection) new URL("https://" + server.httpsHost() + "/").openConnection();
            // Throwing here would fail the test: the own host's certificate must be accepted.
            own.getResponseCode();
            own.disconnect();
            HttpsURLConnection elsewhere = (HttpsURLConnection) new URL("https://localhost:"
                    + other.getAddress().getPort() + "/").openConnection();
            try {
                // A different host and port with its own self-signed certificate must still end in
                // SSLException.
                elsewhere.getResponseCode();
                fail("a host other than the user's own took a self-signed certificate");
            } catch (SSLException expected) {
                // refused as without the setting
            }
        } finally {
            // In finally, so the extra server stops even when an assertion fails.
            other.stop(0);
        }
    }

    /** A sync answered 204 (no content) is a success that changes nothing. */
    @Test(timeout = 120000)
    public void aSyncAnsweredWithNoContentChangesNothing() throws Exception {
        HttpServer noContent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        noContent.createContext("/", exchange -> {
            // A length of -1 sends the 204 without any body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            // The full URLs go to the overloads that take one, so no API host is needed for this
            // test.
            String sync = "http://localhost:" + noContent.getAddress().getPort() + "/v2/sync/";
            RenriVikApplication app = (RenriVikApplication) RuntimeEnvironment.getApplication();
            RoomSyncResponse rooms = app.httpApi.syncRooms(sync + "rooms", true, new HashMap<String, String>());
            assertFalse(rooms.error);
            assertTrue(rooms.changedRooms.isEmpty());
            UserSyncResponse users = app.httpApi.syncUsers(sync + "users", true, new HashMap<String, String>());
            assertFalse(users.error);
            assertTrue(users.changedUsers.isEmpty());
        } finally {
            noContent.stop(0);
        }
    }

    @Test(timeout = 120000)
    public void wrongPasswordIsRefused() throws Exception {
        try {
            signIn(StandInSession.connection(server), "ada@stand-in.test", "not-it");
            fail("signed in with a wrong password");
        } catch (AuthenticationException e) {
            // refused, as ConnectionService expects
        }
    }

    @Test(timeout = 120000)
    public void roomMessageIsEchoedToSenderRelayedToOthersAndKeptInHistory() throws Exception {
        RenriVikConnection ada = StandInSession.connection(server);
        signIn(ada, "ada@stand-in.test", "analytical");
        RenriVikConnection grace = StandInSession.connection(server);
        signIn(grace, "grace@stand-in.test", "cobol");
        join(ada, "Ada Lovelace");
        join(grace, "Grace Hopper");

        Message sent = new Message(LOBBY, Message.Type.groupchat);
        sent.setBody("Shall we compute?");
        // A fixed packet id lets Ada's collector pick out the echo with PacketIDFilter.
        sent.setPacketID("cache-1");
        RenriVikExtension echo = RenriVikExtension.newExtension();
        // The echo flag asks the server to send the message back to the sender too.
        echo.echo = true;
        sent.addExtension(echo);
        PacketCollector echoes = ada.createPacketCollector(new PacketIDFilter("cache-1"));
        // Grace's collector takes every message, so the loops below skip those without a body, or
        // not of type chat.
        PacketCollector relayed = grace.createPacketCollector(new PacketTypeFilter(Message.class));
        ada.sendPacket(sent);

        Message echoed = (Message) echoes.nextResult(5000);
        assertEquals("Shall we compute?", echoed.getBody());
        assertEquals(LOBBY + "/Ada Lovelace", echoed.getFrom());
        // The echo carries Ada's own JID besides her occupant address in the room.
        assertEquals("1_1@chat.stand-in.test", echoed.getFromJid());
        assertNotNull(echoed.getMessageID());
        Message other;
        do {
            other = (Message) relayed.nextResult(5000);
        } while (other.getBody() == null);
        assertEquals("Shall we compute?", other.getBody());
        // Echo and relay carry the same server message id.
        assertEquals(echoed.getMessageID(), other.getMessageID());

        // A cutoff one second ahead puts the message just sent before it.
        HistoryRequest request = HistoryRequest.newBuilder().maxStanzas(50).before(System.currentTimeMillis() + 1000)
                .to(LOBBY).build();
        PacketCollector history = grace.createPacketCollector(new HistoryFilter(request.getBeforeTime(), LOBBY));
        PacketCollector answer = grace.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        // a chat state carries no timestamp, and the history filter passes it over
        ada.sendPacket(new Message(StandInSession.GRACE_JID, Message.Type.chat));
        do {
            other = (Message) relayed.nextResult(5000);
        } while (other.getType() != Message.Type.chat);
        grace.sendPacket(request);
        // The answer with the request's packet id arrives after the history messages, so
        // pollResult can then drain them without waiting.
        assertNotNull(answer.nextResult(10000));
        int count = 0;
        Message last = null;
        for (Packet packet = history.pollResult(); packet != null; packet = history.pollResult()) {
            last = (Message) packet;
            count++;
        }
        // Three messages pass the history filter, Ada's new one last.
        assertEquals(3, count);
        assertEquals("Shall we compute?", last.getBody());
        ada.disconnect();
        grace.disconnect();
    }

    @Test(timeout = 120000)
    public void droppedConnectionIsReportedAndSignInWorksAgain() throws Exception {
        RenriVikConnection conn = StandInSession.connection(server);
        signIn(conn, "alan@stand-in.test", "enigma");
        // Only connectionClosedOnError counts down, so a clean close would leave the wait below to
        // time out.
        final CountDownLatch closed = new CountDownLatch(1);
        conn.addConnectionListener(new ConnectionListener() {
            @Override public void connectionClosed() {
            }

            @Override public void connectionClosedOnError(Exception e) {
                closed.countDown();
            }

            @Override public void reconnectingIn(int seconds) {
            }

            @Override public void reconnectionSuccessful() {
            }

            @Override public void reconnectionFailed(Exception e) {
            }
        });
        server.dropConnections();
        assertTrue(closed.await(10, TimeUnit.SECONDS));

        // A new connection signs in again after the drop; 1_3 is alan's JID.
        RenriVikConnection again = StandInSession.connection(server);
        assertEquals("1_3@chat.stand-in.test/Android-1", signIn(again, "alan@stand-in.test", "enigma").jid);
        again.disconnect();
    }
}

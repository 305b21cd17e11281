/*
 * Builds a RenriVikConnection to a LocalChatServer from one socket configuration and one BOSH
 * configuration, then checks the fallback. BOSH connects, and the BOSH sign-in fails with
 * UnsupportedServerException. After the switch to the direct socket, the same token signs in and
 * yields the server's jid, token and hosts.
 */
package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrivik.RenriVikConnection.ConnectionFlavor;
import com.renrivik.xmpp.RenriVikAuthenticationResult;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * A server that does not take the sign-in over BOSH sends the client to the direct socket, where
 * the same OAuth sign-in gives the user's jid, token and hosts, as ConnectionService does it.
 */
@RunWith(RobolectricTestRunner.class)
public class RenriVikConnectionTest {

    /**
     * Both configurations point at the same local server, and SASL and roster loading are off on
     * both.
     */
    static RenriVikConnection connectionTo(LocalChatServer server) throws Exception {
        ConnectionConfiguration socketConfig = new ConnectionConfiguration("127.0.0.1", server.socketPort());
        socketConfig.setServiceName(LocalChatServer.DOMAIN);
        socketConfig.setSASLAuthenticationEnabled(false);
        socketConfig.setRosterLoadedAtLogin(false);
        BOSHConfiguration boshConfig = new BOSHConfiguration(false, "127.0.0.1", server.boshPort(), "/http-bind",
                LocalChatServer.DOMAIN);
        boshConfig.setSASLAuthenticationEnabled(false);
        boshConfig.setRosterLoadedAtLogin(false);
        // The BOSH client gets a route to the server's socket port and requires certificate
        // validation.
        boshConfig.setClientConfig(BOSHClientConfig.Builder.create(boshConfig.getURI(), boshConfig.getServiceName())
                .setRequiresCertValidation(true).setRoute("xmpp", "127.0.0.1", server.socketPort()).build());
        return new RenriVikConnection(socketConfig, boshConfig, null);
    }

    @Test(timeout = 60000)
    public void unsupportedBoshServerSwitchesToDirectSocket() throws Exception {
        try (LocalChatServer server = new LocalChatServer()) {
            RenriVikConnection conn = connectionTo(server);
            // The first connect uses BOSH, whose session reply carries sid bosh-1 and inactivity
            // 30.
            conn.connect();
            assertEquals("bosh-1", conn.getSessionId());
            // The session reply's inactivity is 30, and the ping timeout is expected as 30000.
            assertEquals(30000, conn.getPingTimeout());

            RenriVikAuthenticationResult result = null;
            try {
                // The server ends the BOSH session as soon as an auth element arrives.
                conn.loginWithOAuthToken("token-1", "Android-1");
                fail("the BOSH sign-in should be refused");
            } catch (BOSHConnection.UnsupportedServerException e) {
                // The test switches flavor, connects again, and repeats the sign-in with the same
                // token and resource.
                conn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
                conn.connect();
                result = conn.loginWithOAuthToken("token-1", "Android-1");
            }

            assertEquals(ConnectionFlavor.DIRECT_SOCKET, conn.getActiveConnectionFlavor());
            // The sign-in sent over the socket uses the oauth2 mechanism.
            assertTrue(server.socketSignIns.poll(5, TimeUnit.SECONDS).contains("mechanism=\"oauth2\""));
            // These values come from the server's auth result iq.
            assertEquals(LocalChatServer.JID, result.jid);
            assertEquals("token-2", result.oAuthToken);
            assertEquals("api.example", result.apiHost);
            assertEquals("conf.chat.example", result.mucHost);
            assertTrue(conn.isAuthenticated());
            assertEquals(LocalChatServer.JID, conn.getUser());
            conn.disconnect();
        }
    }
}

/*
 * Opens a Hipstor store on a Robolectric database, gives group 1 roster version v1, and passes a
 * HipstorRosterStorage over its user and group stores to a RenriVikConnection. LocalChatServer
 * replies with ROSTER, and the test logs in over the direct socket. It then polls until both
 * roster items are stored, disconnects, and checks that Ann's profile and version v2 were kept.
 */
package com.renrivik.xmpp;

import static org.junit.Assert.assertEquals;

import com.renrivik.LocalChatServer;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikConnection.ConnectionFlavor;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.RenriVikOpenHelper;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.model.UserData;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The roster the server sends after sign-in, with each user's profile and the roster version,
 * ends up in the local user store through HipstorRosterStorage.
 */
@RunWith(RobolectricTestRunner.class)
public class HipstorRosterStorageTest {

    /**
     * The first item has every attribute checked below plus version 3, and the second has only
     * names; ver='v2' should replace the seeded v1.
     */
    private static final String ROSTER = "<iq type='result' id='roster-1'><query xmlns='jabber:iq:roster' ver='v2'>"
            + "<item jid='1_7@chat.example' name='Ann Ëxample' display_name='Ann Ëxample' email='ann@example.com'"
            + " mention_name='Ann' photo_url='https://example.com/ann.png' version='3' subscription='both'/>"
            + "<item jid='1_8@chat.example' name='Bo' mention_name='Bo' subscription='both'/>"
            + "</query></iq>";

    @Test(timeout = 60000)
    public void rosterFromServerIsKept() throws Exception {
        Hipstor hipstor = new Hipstor(new RenriVikOpenHelper(RuntimeEnvironment.getApplication(), null));
        // Seeds the only group with v1 so the last assertion can show v2 replaced it; the blocking
        // call waits for the insert to finish.
        hipstor.groups().add(GroupData.newBuilder().id(1).name("Example").rosterVersion("v1").build())
                .toBlocking().first();
        HipstorRosterStorage storage = new HipstorRosterStorage(hipstor.users(), hipstor.groups());

        try (LocalChatServer server = new LocalChatServer(ROSTER)) {
            ConnectionConfiguration socketConfig = new ConnectionConfiguration("127.0.0.1", server.socketPort());
            socketConfig.setServiceName(LocalChatServer.DOMAIN);
            socketConfig.setRosterLoadedAtLogin(false);
            BOSHConfiguration boshConfig = new BOSHConfiguration(false, "127.0.0.1", server.boshPort(),
                    "/http-bind", LocalChatServer.DOMAIN);
            boshConfig.setClientConfig(BOSHClientConfig.Builder.create(boshConfig.getURI(), LocalChatServer.DOMAIN).build());
            RenriVikConnection conn = new RenriVikConnection(socketConfig, boshConfig, storage);
            conn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
            conn.connect();
            conn.loginWithUserPass("jo", "secret", "Android-1");

            UserData ann = null;
            // Storage happens asynchronously, so the loop polls every 50 ms until Ann and both
            // items are present; the 60-second test timeout ends it if they never arrive.
            while (ann == null || hipstor.users().size().toBlocking().first() < 2) {
                Thread.sleep(50);
                ann = hipstor.users().getByJid("1_7@chat.example").toBlocking().firstOrDefault(null);
            }
            conn.disconnect();

            assertEquals("ann@example.com", ann.getEmail());
            assertEquals("Ann", ann.getMentionName());
            assertEquals("https://example.com/ann.png", ann.getPhotoUrl());
            // The normalized form drops the diaeresis from 'Ann Ëxample'.
            assertEquals("Ann Example", ann.getNormalizedDisplayName());
            assertEquals("3", ann.getVersion());
            assertEquals(7, ann.getId());
            assertEquals("v2", hipstor.groups().getAllGroups().toBlocking().first().get(0).getRosterVersion());
        }
    }
}

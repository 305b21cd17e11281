package com.renrivik.other;

import static com.renrivik.other.StandInAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.renrivik.R;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.RenriVikConnection.ConnectionFlavor;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.model.Emoticon;
import com.renrivik.stubserver.StubServer;
import com.renrivik.view.ChatInputWidget;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/** The stand-in's emoticons, fetched at connect, are offered in the chat input as one types "(". */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsTest {

    private StandInAccount account;
    private RenriVikConnection connection;

    @Before
    public void connect() throws Exception {
        account = new StandInAccount();
        RenriVikApplication.initializeProviders();
        connection = signedInConnection(account.server);
        account.app.api.setConnection(connection);
    }

    @After
    public void stop() throws Exception {
        connection.disconnect();
        account.close();
    }

    @Test(timeout = 60000)
    public void emoticonsFromTheServerAreOfferedInTheInput() throws Exception {
        // as the startup answer's handling asks for them
        account.app.api.getEmoticonIQ();
        final String prefix = "https://" + account.server.httpsHost() + "/img/emoticons";
        waitFor("the emoticons", () -> prefix.equals(account.app.prefs.emoticonPathPrefix().get()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.RenrivikTheme);
        FrameLayout content = new FrameLayout(activity);
        ChatInputWidget input = new ChatInputWidget(activity);
        content.addView(input);
        activity.setContentView(content);
        input.setContentViewGroup(content);

        final GridView offered = (GridView) content.findViewById(R.id.emoticon_list);
        waitFor("the emoticon list", () -> offered.getAdapter().getCount() > 0);

        EditText text = (EditText) input.findViewById(R.id.messageInput);
        text.setText("nice (sm");
        text.setSelection(text.length());
        assertEquals(View.VISIBLE, offered.getVisibility());
        assertEquals(1, offered.getAdapter().getCount());
        assertEquals("smile", ((Emoticon) offered.getAdapter().getItem(0)).shortcut);

        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        assertEquals("nice (smile) ", text.getText().toString());
    }

    /** As ConnectionService.initializeConnection for a custom host without certificate checks. */
    private static RenriVikConnection signedInConnection(StubServer server) throws Exception {
        ConnectionConfiguration connConfig = new ConnectionConfiguration(StubServer.HOST, server.socketPort());
        connConfig.setServiceName("xmpp.service.example");
        connConfig.setRosterLoadedAtLogin(false);
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[] {new TerriblyInsecureTrustManager(StubServer.HOST)}, new SecureRandom());
        connConfig.setCustomSSLContext(sc);
        connConfig.setSocketFactory(sc.getSocketFactory());
        BOSHConfiguration boshConfig = new BOSHConfiguration(true, StubServer.HOST, server.httpsPort(), "/http-bind",
                "xmpp.service.example");
        boshConfig.setSASLAuthenticationEnabled(false);
        boshConfig.setClientConfig(BOSHClientConfig.Builder.create(boshConfig.getURI(), boshConfig.getServiceName())
                .setRequiresCertValidation(false).setRoute("xmpp", StubServer.HOST, 5222).build());
        RenriVikConnection conn = new RenriVikConnection(connConfig, boshConfig, null);
        conn.connect();
        try {
            conn.loginWithUserPass("ada@stand-in.test", "analytical", "Android-1");
            fail("the stand-in takes no sign-in over BOSH");
        } catch (BOSHConnection.UnsupportedServerException e) {
            conn.switchConnectionFlavor(ConnectionFlavor.DIRECT_SOCKET);
            conn.connect();
        }
        conn.loginWithUserPass("ada@stand-in.test", "analytical", "Android-1");
        return conn;
    }
}

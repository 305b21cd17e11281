package com.renrivik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrivik.hipstor.model.GroupData;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.repositories.SessionRepository;
import com.renrivik.stubserver.ChatStore;
import com.renrivik.stubserver.StubServer;

import org.igniterealtime.jbosh.BOSHClientConfig;
import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Ada's stored session against the stand-in chat server (stubs/server) on free ports, as the app
 * holds it once signed in to a custom host: REST at the stand-in's apiHost, certificate checks off.
 */
public final class StandInSession {

    public static final String LOBBY_JID = "1_lobby@conf.stand-in.test";
    public static final String ENGINES_JID = "1_engines@conf.stand-in.test";
    public static final String ADA_JID = "1_1@chat.stand-in.test";
    public static final String GRACE_JID = "1_2@chat.stand-in.test";

    public final StubServer server;
    public final RenriVikApplication app;
    private final List<RenriVikConnection> connections = new ArrayList<>();
    public final ChatStore.User ada;

    public StandInSession() throws Exception {
        server = StubServer.onFreePorts();
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        ada = server.store.user(1);
        String[] tokens = server.store.issueTokens(ada);
        app.prefs.email().set(ada.email);
        app.prefs.requireCertValidation().set(false);
        app.prefs.apiHost().set(server.httpsHost());
        storeSession(tokens);
        // as RenriVikApplication.connect does before the connection starts
        app.cache.groups().add(GroupData.newBuilder().name(app.prefs.connectHost().get()).id(0).build())
                .toBlocking().first();
        // as ConnectionService does with the apiHost of the sign-in answer
        app.httpApi.setApiHost(server.httpsHost());
        app.httpApi.getAuthManager().initalizeSessionStorage();
    }

    /** Ada's session with the tokens the stand-in issued, stored as the app keeps it once signed in. */
    public void storeSession(String[] tokens) {
        RenriVikSession session = RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid(ADA_JID).userId(1).groupId(1).name(ada.name)
                        .mentionName(ada.mentionName).build())
                .authToken(AuthToken.newBuilder().token(tokens[0]).expiration(System.currentTimeMillis() + 3600000).build())
                .sessionType(RenriVikSession.SessionType.SERVER_OAUTH)
                .oauth2Token(tokens[0])
                .refreshToken(tokens[1])
                .oauthExpirationTime(System.currentTimeMillis() + 3600000)
                .build();
        storeSession(session);
    }

    /** The session stored as the active one and read back. */
    public void storeSession(RenriVikSession session) {
        new SessionRepository(app.cache, app.prefs, new SessionDataMapper(app.crypto))
                .setActiveSession(session).toBlocking().last();
        // read back as the app reads the active session on start
        app.getSessionManager().getActiveSession().toBlocking().last();
    }

    /** The seed's users in the app's cache, as the user sync leaves them. */
    public void cacheUsers() {
        for (ChatStore.User user : server.store.users()) {
            app.cache.users().add(UserData.newBuilder().id(user.id).jid(server.store.userJid(user)).name(user.name)
                    .mentionName(user.mentionName).email(user.email).build()).toBlocking().last();
        }
    }

    /** Ada's XMPP connection, made as ConnectionService makes it for a custom host, handed to the app. */
    public RenriVikConnection connect() throws Exception {
        RenriVikConnection connection = signIn(server.store.issueTokens(ada)[0]);
        app.api.setConnection(connection);
        return connection;
    }

    /** As ConnectionService.initializeConnection, with the BOSH port the stand-in got. */
    public static RenriVikConnection connection(StubServer server) throws Exception {
        ConnectionConfiguration connConfig = new ConnectionConfiguration(StubServer.HOST, server.socketPort());
        connConfig.setServiceName("xmpp.service.example");
        connConfig.setRosterLoadedAtLogin(false);
        connConfig.setSendPresence(true);
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setReconnectionAllowed(true);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        connConfig.setCompressionEnabled(true);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[] {new TerriblyInsecureTrustManager(StubServer.HOST)}, new SecureRandom());
        connConfig.setCustomSSLContext(sc);
        connConfig.setSocketFactory(sc.getSocketFactory());

        BOSHConfiguration boshConfig = new BOSHConfiguration(true, StubServer.HOST, server.httpsPort(), "/http-bind",
                "xmpp.service.example");
        boshConfig.setSASLAuthenticationEnabled(false);
        boshConfig.setRosterLoadedAtLogin(false);
        boshConfig.setSendPresence(true);
        boshConfig.setClientConfig(BOSHClientConfig.Builder.create(boshConfig.getURI(), boshConfig.getServiceName())
                .setRequiresCertValidation(false).setRoute("xmpp", StubServer.HOST, 5222).build());
        return new RenriVikConnection(connConfig, boshConfig, null);
    }

    /** A connection on the direct socket signed in with the token (another user's client too). */
    public RenriVikConnection signIn(String token) throws Exception {
        RenriVikConnection connection = connection(server);
        connections.add(connection);
        return signIn(connection, token);
    }

    /** The connection on the direct socket, signed in with the token. */
    public static RenriVikConnection signIn(RenriVikConnection connection, String token) throws Exception {
        connection.switchConnectionFlavor(RenriVikConnection.ConnectionFlavor.DIRECT_SOCKET);
        connection.connect();
        connection.loginWithOAuthToken(token, "Android-1");
        return connection;
    }

    /**
     * What the app does after the hand-made connection once rooms, preferences and roster are
     * loaded: autoLogin on, the flags set, and its own checkFullyConnected posts FullyConnectedEvent.
     */
    public void fullyConnected() throws Exception {
        // the seed's rooms in the app's cache, as the room sync leaves them
        for (ChatStore.Room room : server.store.rooms(server.store.user(1))) {
            app.roomRepository.put(com.renrivik.model.Room.newBuilder().id(room.id)
                    .jid(server.store.roomJid(room)).name(room.name).topic(room.topic).privacy(room.privacy)
                    .ownerId(room.owner).build()).toBlocking().last();
        }
        app.prefs.autoLogin().set(true);
        for (String loaded : new String[] {"arePreferencesLoaded", "isRosterLoaded"}) {
            java.lang.reflect.Field flag = RenriVikApplication.class.getDeclaredField(loaded);
            flag.setAccessible(true);
            flag.setBoolean(app, true);
        }
        app.setRoomListAsLoaded();
    }

    /** A field of the application that is not public outside its package. */
    public Object field(String name) throws Exception {
        java.lang.reflect.Field field = RenriVikApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(app);
    }

    /**
     * Signs the connections out before the stand-in stops, so that none of them reconnects or reports
     * a lost connection to the event bus while the next test runs.
     */
    public void close() throws Exception {
        for (RenriVikConnection connection : connections) {
            connection.disconnect();
        }
        server.close();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Whether the person's row, the last one of that name on the screen (the people here come last), shows them available. */
    public static boolean isShownAvailable(Activity screen, String name) {
        List<String> texts = texts(screen);
        int row = texts.lastIndexOf(name);
        return row >= 0 && row + 1 < texts.size() && "Available".equals(texts.get(row + 1));
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the list row whose text starts with the prefix (a name, then its mention name). */
    public static void tapRow(Activity screen, String prefix) {
        tapRow(screen.getWindow().getDecorView(), prefix);
    }

    public static void tapRow(View root, String prefix) {
        View row = find(root, prefix);
        if (row == null) {
            fail("no row " + prefix + " in " + texts(root));
        }
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the home screen's drawer and taps its row with the label, as a finger does. */
    public static void tapDrawerRow(Activity home, String label) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        ShadowLooper.idleMainLooper();
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (texts(row).contains(label)) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no drawer row " + label);
    }

    /** Taps the chat screen's toolbar menu item once it shows. */
    public static void tapMenuItem(Activity chat, int id) throws Exception {
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.chat_host_toolbar);
        waitFor("the menu item", () -> toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** The shown text view whose text starts with the prefix, or null. */
    public static View find(View view, String prefix) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the screen (or the application) starts. */
    public Intent waitForStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(), () -> (started[0] = nextStart(from)) != null);
        return started[0];
    }

    /** The next activity the screen (or the application) has started, if any. */
    public static Intent nextStart(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        return started != null ? started : shadowOf(from.getApplication()).getNextStartedActivity();
    }
}

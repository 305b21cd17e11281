package com.renrivik.other;

import android.os.Looper;

import com.renrivik.RenriVikApplication;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.repositories.SessionRepository;
import com.renrivik.stubserver.ChatStore;
import com.renrivik.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ada of the stand-in's seed (stubs/server), signed in as the app keeps a session once the XMPP
 * sign-in is through: her session with the token the stand-in issued, a custom host with
 * certificate checks off and the REST client pointed at the stand-in's api host.
 */
final class StandInAccount {

    final StubServer server;
    final RenriVikApplication app;
    final ChatStore.User ada;

    StandInAccount() throws Exception {
        server = StubServer.onFreePorts();
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        ada = adaOf(server.store);
        signIn(server.store.issueTokens(ada));
    }

    private static ChatStore.User adaOf(ChatStore store) {
        for (ChatStore.User user : store.users()) {
            if (user.id == 1) {
                return user;
            }
        }
        throw new AssertionError("no Ada in the seed");
    }

    /**
     * Stores the session with the issued access token (as SessionManager does after the startup
     * IQ) and the OAuth refresh token the REST client signs in with.
     */
    void signIn(String[] tokens) throws Exception {
        String token = tokens[0];
        RenriVikSession session = RenriVikSession.newBuilder()
                .user(RenriVikUser.newBuilder().jid("1_1@chat.stand-in.test").userId(1).groupId(1)
                        .name(ada.name).mentionName(ada.mentionName).build())
                .authToken(AuthToken.newBuilder().token(token).expiration(System.currentTimeMillis() + 3600000).build())
                .sessionType(RenriVikSession.SessionType.SERVER_OAUTH)
                .build();
        new SessionRepository((Hipstor) field("cache"), app.prefs, new SessionDataMapper((SimpleCrypto) field("crypto")))
                .setActiveSession(session).toBlocking().last();
        // as RenriVikApplication.connect does before the connection starts
        ((Hipstor) field("cache")).groups().add(GroupData.newBuilder().name(app.prefs.connectHost().get()).id(0).build())
                .toBlocking().first();
        app.prefs.email().set(ada.email);
        app.prefs.requireCertValidation().set(false);
        app.prefs.apiHost().set(server.httpsHost());
        app.httpApi.setApiHost(server.httpsHost());
        app.httpApi.getAuthManager().createTestTokenStorage(tokens[1], 1);
        app.httpApi.refreshClient();
    }

    /** The application's own cache and crypto, not public outside its package. */
    Object field(String name) throws Exception {
        Field field = RenriVikApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(app);
    }

    void close() throws Exception {
        server.close();
    }

    /** Runs the main looper until the condition holds (answers come on io threads). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}

package com.renrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;

import com.atlassian.id.android.ui.AIDWebView;
import com.renrivik.activities.ChatActivity;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.activities.UriHandlerActivity;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.LaunchActivity;
import com.renrivik.login.LoginActivity;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.login.SigningInActivity;
import com.renrivik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * From the launcher through the real screens to the stand-in chat server (stubs/server), reached
 * as a custom-host user reaches their own server: the server-domain step with 127.0.0.1 and
 * certificate checks off. The stand-in listens where those settings point: HTTPS on 443 (BOSH and
 * the domain check are fixed to it) and the socket on the default connectPort 5223. The cloud
 * steps reach it with the cloud hosts pointed at it.
 * Each screen's visible texts are printed. This is the README's start command (mvn -B test -Dtest=StandInStartTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StandInStartTest {

    private StubServer server;
    private RenriVikApplication app;
    private RenriVikConnection ada;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    @Before
    public void startStandIn() throws Exception {
        // the ports are fixed, so another run's stand-in may hold them for a while
        long end = System.currentTimeMillis() + 120000;
        while (server == null) {
            try {
                server = new StubServer(StubServer.defaultSeed(), 443, 5223);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        app = (RenriVikApplication) RuntimeEnvironment.getApplication();
        // as the user allows it when the app asks, before it makes its device id
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopStandIn() throws Exception {
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        // signed out here, so that it neither reconnects nor reports a lost connection during the next test
        if (app.api.getConnection() != null) {
            app.api.getConnection().disconnect();
        }
        if (ada != null) {
            ada.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test(timeout = 180000)
    public void newUserSignsInOnTheirServerAndReachesHomeWithTheSeedsRoom() throws Exception {
        // Ada's own client, signed in before Grace
        ada = StandInSession.connection(server);
        StandInSession.signIn(ada, server.store.issueTokens(server.store.user(1))[0]);

        Activity home = signIn("grace@stand-in.test", "cobol");
        waitForTexts(home, "Lobby");
        assertTrue(server.isSignedIn("grace@stand-in.test"));

        // an open chat of home opens with its history, once the app has joined the room
        Activity lobby = openChat(home, "Lobby");
        waitForTexts(lobby, "Welcome to the lobby!");
        assertTrue(server.isInRoom(StandInSession.LOBBY_JID, "Grace Hopper"));

        // the presences that the app asks for: Grace's own among the people here, and Ada's in their 1:1 chat
        waitFor("Grace available", () -> StandInSession.isShownAvailable(lobby, "Grace Hopper"));
        Activity withAda = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(app, StandInSession.ADA_JID)).setup().visible().get();
        Toolbar toolbar = (Toolbar) withAda.findViewById(R.id.chat_host_toolbar);
        waitFor("Ada available", () -> "Available".equals(String.valueOf(toolbar.getSubtitle())));
    }

    @Test(timeout = 180000)
    public void leavingARoomClosesItsChatAndTakesItOffTheAutoJoinList() throws Exception {
        Activity home = signIn("grace@stand-in.test", "cobol");
        waitForTexts(home, "Lobby");
        Activity lobby = openChat(home, "Lobby");
        waitFor("the join", () -> server.isInRoom(StandInSession.LOBBY_JID, "Grace Hopper"));
        StandInSession.tapMenuItem(lobby, R.id.chat_leave);
        assertTrue(lobby.isFinishing());
        waitFor("the leave", () -> !server.isInRoom(StandInSession.LOBBY_JID, "Grace Hopper"));
        waitFor("the auto-join list saved", () -> !server.store.user(2).autoJoin.contains("lobby"));
    }

    @Test(timeout = 180000)
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        submitPassword("ada@stand-in.test", "not-it");
        // among the dialogs shown (the domain step's progress dialog is one)
        waitFor("the refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> StandInSession.texts(
                dialog.getWindow().getDecorView()).contains(app.getString(R.string.bad_credentials_error))));
        assertFalse(server.isSignedIn("ada@stand-in.test"));
    }

    @Test(timeout = 180000)
    public void appSignsInAgainAfterTheServerDropsTheConnection() throws Exception {
        Activity home = signIn("grace@stand-in.test", "cobol");
        waitForTexts(home, "Lobby");
        server.dropConnections();
        waitFor("the drop", () -> !server.isSignedIn("grace@stand-in.test"));
        waitFor("the reconnection", () -> server.isSignedIn("grace@stand-in.test"));
    }

    @Test(timeout = 180000)
    public void signOutReturnsToTheSignedOutScreenAndClearsTheSession() throws Exception {
        Activity home = signIn("grace@stand-in.test", "cobol");
        waitForTexts(home, "Lobby");
        StandInSession.tapDrawerRow(home, app.getString(R.string.sign_out));
        Intent signedOut = waitForStart(home);
        assertEquals(SignedOutActivity.class.getName(), signedOut.getComponent().getClassName());
        assertNull(app.getCurrentSession());
        waitFor("the sign-out at the server", () -> !server.isSignedIn("grace@stand-in.test"));
    }

    @Test(timeout = 180000)
    public void webSignInReachesHomeOnceTheWebViewHandsBackACode() throws Exception {
        server.store.webSignIn = true;
        server.store.flag = "{\"id\":7,\"title\":\"Maintenance tonight\",\"body\":\"Down at ten.\","
                + "\"link_url\":\"https://status.example/\",\"link_text\":\"Status page\"}";
        Activity domainStep = serverDomainStep();
        submitDomain(domainStep);
        Intent webIntent = waitForStart(domainStep);
        assertEquals(LoginWebViewActivity.class.getName(), webIntent.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(LoginWebViewActivity.class, webIntent).setup().get();
        AIDWebView page = (AIDWebView) web.findViewById(R.id.webView);
        String state = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("state");
        // the user signs in on the server's page, which redirects with the code
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "renrivik://renrivik.com/authorized?code=code-ada&state=" + state + "&group_id=1");

        Intent signingIn = waitForStart(web);
        Activity home = waitForHome(Robolectric.buildActivity(SigningInActivity.class, signingIn).setup().get());
        // the rooms, and the server's banner that came while signing in
        waitForTexts(home, "Lobby", "Maintenance tonight");
        assertTrue(server.isSignedIn("ada@stand-in.test"));
    }

    @Test(timeout = 180000)
    public void cloudEmailOfAUserWithoutSamlLeadsToThePasswordForm() throws Exception {
        Activity emailStep = submitCloudEmail("grace@stand-in.test");
        Intent form = waitForStart(emailStep);
        assertEquals(LoginActivity.class.getName(), form.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
        print("cloud login form", login);
        // the cloud form asks for no server
        assertFalse(login.findViewById(R.id.signed_out_server_editText).isShown());
    }

    @Test(timeout = 180000)
    public void samlUserSignsInThroughTheIdentityProviderOutsideTheApp() throws Exception {
        Activity emailStep = submitCloudEmail("katherine@stand-in.test");
        Intent webIntent = waitForStart(emailStep);
        assertEquals(LoginWebViewActivity.class.getName(), webIntent.getComponent().getClassName());
        ActivityController<LoginWebViewActivity> web = Robolectric.buildActivity(LoginWebViewActivity.class, webIntent).setup();

        // a transaction the service does not know: the failure message, and the web sign-in again
        sendToIdentityProvider(web.get(), "key-expired");
        returnFromIdentityProvider(web);
        waitFor("the failure message",
                () -> app.getString(R.string.saml_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(web.get().isFinishing());

        sendToIdentityProvider(web.get(), "key-katherine");
        returnFromIdentityProvider(web);
        Intent signingIn = waitForStart(web.get());
        Activity home = waitForHome(Robolectric.buildActivity(SigningInActivity.class, signingIn).setup().get());
        waitForTexts(home, "Lobby");
        assertTrue(server.isSignedIn("katherine@stand-in.test"));
    }

    /** The web sign-in page redirects with the transaction's key; the app opens the provider's page outside it. */
    private void sendToIdentityProvider(Activity web, String privateKey) throws Exception {
        AIDWebView page = (AIDWebView) web.findViewById(R.id.webView);
        String provider = "https://idp.stand-in.test/sso?transaction=" + privateKey;
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "renrivik://renrivik.com/authorized?private_key="
                + privateKey + "&url_to_launch=" + Uri.encode(provider));
        assertEquals(privateKey, app.prefs.samlPrivateKey().get());
        Intent browser = waitForStart(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(provider, browser.getDataString());
    }

    /** The provider sends the user back with the app's link, which reaches the web sign-in again. */
    private void returnFromIdentityProvider(ActivityController<LoginWebViewActivity> web) throws Exception {
        Activity link = Robolectric.buildActivity(UriHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("renrivik://idp_return_from_browser"))).setup().get();
        Intent back = waitForStart(link);
        assertEquals(LoginWebViewActivity.class.getName(), back.getComponent().getClassName());
        web.newIntent(back);
    }

    // ---- the screens, in the order a user meets them

    private Activity openChat(Activity home, String name) throws Exception {
        StandInSession.tapRow(home, name);
        Intent chat = waitForStart(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().visible().get();
    }

    private Activity signedOutScreen() throws Exception {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent signedOut = waitForStart(launcher);
        Activity chooser = Robolectric.buildActivity(SignedOutActivity.class, signedOut).setup().get();
        print("signed out", chooser);
        return chooser;
    }

    /**
     * Cloud (the signed-out screen's default), then the e-mail step with the address submitted. The
     * cloud hosts are settings, pointed here at the stand-in (its certificate is trusted as
     * TestRenriVikApplication has it).
     */
    private Activity submitCloudEmail(String email) throws Exception {
        Activity chooser = signedOutScreen();
        chooser.findViewById(R.id.right_button).performClick();
        Intent emailIntent = waitForStart(chooser);
        assertEquals(EmailSAMLActivity.class.getName(), emailIntent.getComponent().getClassName());
        app.prefs.apiHost().set(StubServer.HOST);
        app.prefs.boshHost().set(StubServer.HOST);
        app.prefs.connectHost().set(StubServer.HOST);
        app.prefs.chatHost().set(server.store.chatHost);

        Activity emailStep = Robolectric.buildActivity(EmailSAMLActivity.class, emailIntent).setup().get();
        ((EditText) emailStep.findViewById(R.id.emailEditText)).setText(email);
        print("cloud e-mail", emailStep);
        emailStep.findViewById(R.id.right_button).performClick();
        return emailStep;
    }

    private Activity serverDomainStep() throws Exception {
        Activity chooser = signedOutScreen();
        chooser.findViewById(R.id.radio_server).performClick();
        chooser.findViewById(R.id.right_button).performClick();
        Activity domainStep = Robolectric.buildActivity(ServerDomainActivity.class, waitForStart(chooser)).setup().get();
        print("server domain", domainStep);
        return domainStep;
    }

    private void submitDomain(Activity domainStep) {
        ((EditText) domainStep.findViewById(R.id.server_domain)).setText("127.0.0.1");
        ((CheckBox) domainStep.findViewById(R.id.requireCertValidation)).setChecked(false);
        domainStep.findViewById(R.id.right_button).performClick();
    }

    /** Server domain, then the login form; gives the "signing in" screen. */
    private Activity submitPassword(String email, String password) throws Exception {
        Activity domainStep = serverDomainStep();
        submitDomain(domainStep);
        Intent loginIntent = waitForStart(domainStep);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.signed_out_username_editText)).setText(email);
        ((EditText) login.findViewById(R.id.signed_out_password_editText)).setText(password);
        EditText server = (EditText) login.findViewById(R.id.signed_out_server_editText);
        if (server.getText().length() == 0) {
            server.setText("127.0.0.1");
        }
        ((CheckBox) login.findViewById(R.id.requireCertValidation)).setChecked(false);
        print("login form", login);
        login.findViewById(R.id.right_button).performClick();

        Intent signingInIntent = waitForStart(login);
        assertEquals(SigningInActivity.class.getName(), signingInIntent.getComponent().getClassName());
        Activity signingIn = Robolectric.buildActivity(SigningInActivity.class, signingInIntent).setup().get();
        print("signing in", signingIn);
        return signingIn;
    }

    private Activity signIn(String email, String password) throws Exception {
        return waitForHome(submitPassword(email, password));
    }

    private Activity waitForHome(Activity signingIn) throws Exception {
        Intent homeIntent = waitForStart(signingIn);
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().visible().get();
    }

    // ---- running the app's asynchronous work while waiting

    /** Runs the main looper and any service the app started until the condition holds. */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            runStartedServices();
            Thread.sleep(100);
        }
    }

    /** The next activity the given activity (or the application) starts. */
    private Intent waitForStart(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (started[0] = StandInSession.nextStart(from)) != null);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<?> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            } else {
                controller.withIntent(intent);
            }
            controller.startCommand(0, services.size());
        }
    }

    private List<String> waitForTexts(final Activity screen, final String... expected) throws Exception {
        waitFor("the texts of " + screen.getClass().getSimpleName(),
                () -> StandInSession.texts(screen).containsAll(Arrays.asList(expected)));
        print(screen.getClass().getSimpleName(), screen);
        return StandInSession.texts(screen);
    }

    private static void print(String step, Activity screen) {
        System.out.println("[" + step + "] " + StandInSession.texts(screen));
    }
}

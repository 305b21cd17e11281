/*
 * Decides how the app signs in (cloud or server OAuth with a refresh token, or a server user name
 * and password) and holds the token storage that the HTTP client reads. Before any storage exists,
 * the session type is worked out from saved prefs; afterwards the installed storage answers,
 * either an in-memory MemoryTokenStorage or a SessionTokenStorage that reads the current session.
 * startSignInProcess picks one of three paths: exchanging a stored authorization code through
 * getOAuthTokensAndConnect, a password connect, or a refresh-token login. Once SessionManager
 * holds an XMPP token, updateXmppAuthToken writes auth, uid and display cookies into the WebView
 * cookie store and releases queued v1 requests.
 */
package com.renrivik.services;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.api.HttpApi;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.CoralTokenStorage;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.model.auth.TokenCreationResponse;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession.SessionType;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;
import com.renrivik.util.time.DateUtils;

import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;

public class AuthenticationManager
{

    private static final String TAG = "AuthManager";
    private final RenriVikPrefs prefs;
    private final RenriVikApplication app;
    private final HttpApi httpApi;
    private final SessionManager sessionManager;
    private final SimpleCrypto crypto;
    /**
     * Null means no storage is installed, and getSessionType then falls back to prefs; clearAuth
     * sets it back to null.
     */
    private RenriVikTokenStorage tokenStorage;
    /**
     * True until the first updateXmppAuthToken completes, and it picks the last argument of the
     * performance event.
     */
    private boolean firstAuth = true;
    /**
     * This and the two cookie fields below stay null until updateXmppAuthToken has run once.
     */
    private String authCookie;
    private String uidCookie;
    private String displayCookie;

    @Inject
    public AuthenticationManager(final RenriVikApplication app, final RenriVikPrefs prefs, final HttpApi httpApi, final SessionManager sessionManager, final SimpleCrypto crypto) {
        this.app = app;
        this.prefs = prefs;
        this.httpApi = httpApi;
        this.sessionManager = sessionManager;
        this.crypto = crypto;
    }

    /**
     * With no storage, installs a storage holding only an access token (null refresh token, group
     * 0) and rebuilds the client; otherwise only replaces the access token.
     */
    public void setOauthTokenForUserPass(String oAuthToken) {
        if (getTokenStorage() == null) {
            tokenStorage = new MemoryTokenStorage(oAuthToken);
            httpApi.refreshClient();
        } else {
            // An expiresIn of 0 sets the expiration time to the current time in milliseconds.
            tokenStorage.updateAuthToken(oAuthToken, 0);
        }
    }

    public boolean isAuthed() {
        // Both the autoLogin pref and a known session type are required, so a saved password alone
        // is not enough when autoLogin is off.
        return prefs.autoLogin().get() && getSessionType() != SessionType.UNKNOWN;
    }

    public SessionType getSessionType() {
        if (tokenStorage == null) {
            return getSessionFromPrefs();
        }
        return tokenStorage.getSessionType();
    }

    private SessionType getSessionFromPrefs() {
        return getSessionTypeFromHostPasswordAndRefresh(prefs.connectHost().get(), prefs.refreshToken().get(), prefs.pw().get());
    }

    /**
     * A refresh token wins over a password; the host only splits the refresh-token case. Example:
     * default host plus refresh token gives CLOUD, any other host plus refresh token gives
     * SERVER_OAUTH, password only gives SERVER on any host, both blank gives UNKNOWN.
     */
    private SessionType getSessionTypeFromHostPasswordAndRefresh(String connectHost, String refreshToken, String pw) {
        // Someone actually pointed us at cloud.
        if (isDefaultConnectHost(connectHost)) {
            if (StringUtils.isNotBlank(refreshToken)) {
                return SessionType.CLOUD;
            } else if (StringUtils.isNotBlank(pw)) {
                return SessionType.SERVER;
            } else {
                return SessionType.UNKNOWN;
            }
        }
        if (StringUtils.isNotBlank(refreshToken)) {
            return SessionType.SERVER_OAUTH;
        } else if (StringUtils.isNotBlank(pw)) {
            return SessionType.SERVER;
        } else {
            return SessionType.UNKNOWN;
        }
    }

    public boolean isDefaultConnectHost(String chatHost) {
        // The comparison ignores case, and a null host gives false.
        return StringUtils.equalsIgnoreCase("chat-main.renrivik.com", chatHost);
    }

    /**
     * Unlike the other paths that install storage, this one does not rebuild the HTTP client.
     */
    public void createTestTokenStorage(String refreshToken, int groupId) {
        tokenStorage = createTokenStorageWithoutSession(refreshToken, groupId);
    }

    private RenriVikTokenStorage createTokenStorageWithoutSession(String refreshToken, int groupId) {
        return new MemoryTokenStorage(refreshToken, groupId);
    }

    /**
     * When there is no current session, returns null and keeps whatever storage was installed
     * before.
     */
    public CoralTokenStorage initalizeSessionStorage() {
        if (sessionManager.getCurrentSession() == null) {
            Sawyer.d(TAG, "Tried to switch to Session based Token storage before session manager was initalized");
            return null;
        }
        tokenStorage = new SessionTokenStorage();
        httpApi.refreshClient();
        return tokenStorage;
    }

    /**
     * A no-op when nothing is installed; for session storage, clear() deletes every stored
     * session, and for memory storage it resets its fields.
     */
    public synchronized void clearAuth() {
        if (tokenStorage != null) {
            tokenStorage.clear();
            tokenStorage = null;
            httpApi.refreshClient();
        }
    }

    public String getOAuthToken() {
        return getTokenStorage() != null ? getTokenStorage().getOAuthToken() : null;
    }

    public CoralTokenStorage getTokenStorage() {
        return tokenStorage;
    }

    /**
     * Checks if we have various items which would allow us to auto login.
     */
    public boolean canAutoLogin() {
        // For SERVER sessions, a password that decrypts to null blocks auto login; other known
        // types return true without touching credentials.
        if (!app.hasCompletedCache() || getTokenStorage() == null) {
            return false;
        }

        final SessionType sessionType = getSessionType();
        if (sessionType == SessionType.SERVER) {
            String un = prefs.email().get();
            String pw = prefs.pw().get();
            String decrypted = crypto.decrypt(pw);
            if (decrypted == null) {
                return false;
            }
            app.setCredentials(un, decrypted);
        }

        return true;
    }

    public Observable<Void> startSignInProcess() {
        // Deferred, so prefs and session type are read when the caller subscribes, not when this
        // method is called.
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                final SessionType sessionType = getSessionType();

                // A stored authorization code takes priority over the session type, and both log
                // branches go on to the same exchange.
                if (StringUtils.isNotBlank(prefs.authorizationCode().get())) {
                    Sawyer.d(TAG, "Oauth Code sign in!");
                    if (isDefaultConnectHost(prefs.connectHost().get())) {
                        Sawyer.d(TAG, "Cloud Oauth!");
                    } else {
                        Sawyer.d(TAG, "Server Oauth!");
                    }
                    // The decrypted code is passed as the refreshToken argument of the exchange.
                    final String authCode = crypto.decryptWithDeviceId(prefs.authorizationCode().get());
                    return getOAuthTokensAndConnect(authCode, prefs.groupId().get());
                } else if (sessionType == SessionType.SERVER) {
                    Sawyer.d(TAG, "Server!");
                    String un = prefs.email().get();
                    String pw = prefs.pw().get();
                    String decrypted = crypto.decrypt(pw);
                    app.connectWithUserNamePassword(un, decrypted);
                } else if (sessionType == SessionType.SERVER_OAUTH || sessionType == SessionType.CLOUD) {
                    Sawyer.d(TAG, "Oauth with refresh token!");
                    // An installed storage is kept as it is; only when none exists is one built
                    // from the refresh token and group id saved in prefs.
                    if (getTokenStorage() == null) {
                        final String decryptedRefreshToken = crypto.decryptWithDeviceId(prefs.refreshToken().get());
                        tokenStorage = createTokenStorageWithoutSession(decryptedRefreshToken, prefs.groupId().get());
                    }
                    httpApi.refreshClient();
                    startAidLogin();
                }
                // The non-code branches emit one null item; UNKNOWN with no code just emits it and
                // does nothing else.
                return Observable.just(null);
            }
        }).doOnTerminate(new Action0() {
            @Override
            public void call() {
                prefs.authorizationCode().delete();
            }
        });
    }

    /**
     * The temporary storage only carries the given token into the initial auth request. On a
     * response, a fresh memory storage with the returned refresh token and group id replaces
     * tokenStorage, the access token and expiry are set, and the client is rebuilt before the
     * token login starts. The result emits no item, only completion or error.
     */
    public Observable<Void> getOAuthTokensAndConnect(String refreshToken, int groupId) {
        final RenriVikTokenStorage tempStorage = createTokenStorageWithoutSession(refreshToken, groupId);
        return httpApi.getInitalAuth(tempStorage, prefs.apiHost().get())
                .flatMap(new Func1<TokenCreationResponse, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(TokenCreationResponse tokenResponse) {
                        tokenStorage = createTokenStorageWithoutSession(tokenResponse.refreshToken, tokenResponse.groupId);
                        tokenStorage.updateAuthToken(tokenResponse.accessToken, tokenResponse.expiresIn);
                        httpApi.refreshClient();

                        startAidLogin();
                        return Observable.empty();
                    }

                });

    }

    /**
     * Removes credentials and host prefs; the refresh token, authorization code and group id are
     * left in place.
     */
    private void clearPrefs() {
        prefs.email().delete();
        prefs.pw().delete();
        prefs.savePassword().delete();
        prefs.webHost().delete();
        prefs.connectHost().delete();
        prefs.apiHost().delete();
        prefs.chatHost().delete();
        prefs.mucHost().delete();
    }

    /**
     * Empty values return false, and a null one throws NullPointerException. When encryption
     * fails, the error is logged but true is still returned, with the email saved and the stored
     * password unchanged.
     */
    public boolean setUserNameAndPassword(String un, String pw) {
        if (un.isEmpty()) {
            return false;
        }

        if (pw.isEmpty()) {
            return false;
        }

        prefs.email().set(un);
        try {
            // chomp drops one trailing line break before encrypting.
            prefs.pw().set(crypto.encrypt(StringUtils.chomp(pw)));
        } catch (Exception e) {
            Sawyer.e("SignedOutActivity", e, "Error encrypting PW: %s", e.getMessage());
        }
        return true;
    }

    private void startAidLogin() {
        app.connectWithToken();
    }


    /**
     * tokenRequestTime is subtracted from System.nanoTime(), so it must come from that same clock.
     */
    public Observable<Void> updateXmppAuthToken(final AuthToken authToken, final long tokenRequestTime) {
        return sessionManager.updateXmppAuthToken(authToken).flatMap(new Func1<Void, Observable<Void>>() {
            @Override
            public Observable<Void> call(Void aVoid) {

                String expirationDate = authToken.getExpirationCookieFormat();
                String webHost = prefs.webHost().get();

                String expired = expirationDate;
                authCookie = String.format("auth-token=%s; Path=/; Expires=%s; Secure; HttpOnly", authToken.token, expired);
                // This line needs a current session to exist, since it reads the user id from it.
                uidCookie = String.format("auth-uid=%s; Path=/; Expires=%s; Secure; HttpOnly", sessionManager.getCurrentSession().user.userId, expired);
                // display cookie expires three years (of 365 days) from now
                displayCookie = String.format("display-mode=minimal; Path=/; Expires=%s; Secure; HttpOnly", DateUtils.cookieExpirationFormat(System.currentTimeMillis() + 94608000000L));
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                // All three cookies are set for the saved web host, and sync then flushes them to
                // the store.
                manager.setCookie(webHost, authCookie);
                manager.setCookie(webHost, uidCookie);
                manager.setCookie(webHost, displayCookie);
                CookieSyncManager.getInstance().sync();

                long currentTime = System.nanoTime();
                long deltaMillis = currentTime - tokenRequestTime;
                // The last argument is 0 for the first auth of this manager instance and 1 for
                // every later one.
                if (!firstAuth) {
                    new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_AUTH_LOAD, deltaMillis, 1).post();
                } else {
                    new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_AUTH_LOAD, deltaMillis, 0).post();
                    firstAuth = false;
                }
                // The session has its token now, so the requests queued for it can go.
                httpApi.sendDelayedV1Requests();
                return Observable.just(null);
            }
        });
    }

    public String getAuthCookie() {
        return authCookie;
    }

    public String getUidCookie() {
        return uidCookie;
    }

    public String getDisplayCookie() {
        return displayCookie;
    }

    /**
     * Extends the updating token storage with the session type and whether the tokens outlive this
     * object.
     */
    public interface RenriVikTokenStorage extends UpdatingCoralTokenStorage {
        public SessionType getSessionType();

        public boolean isPersisted();
    }

    /**
     * Every read goes to the current session, so nothing is cached here; a current session must
     * exist at each call, and initalizeSessionStorage only checks that once, at install time.
     */
    private class SessionTokenStorage implements RenriVikTokenStorage {
        @Override public boolean isPersisted() { return true; }

        @Override
        public String getRefreshToken() {
            return sessionManager.getCurrentSession().refreshToken;
        }

        @Override
        public String getOAuthToken() {
            return sessionManager.getCurrentSession().oauth2Token;
        }

        @Override
        public long expirationTime() {
            return sessionManager.getCurrentSession().oauthExpirationTime;
        }

        @Override
        public void updateAuthToken(String oAuthToken, int expiresIn) {
            // expiresIn * 1000 is computed as an int before widening, so values above 2,147,483
            // seconds wrap.
            long newExpirationTime = System.currentTimeMillis() + (expiresIn * 1000);
            // Block until the session update completes
            sessionManager.updateAuth(oAuthToken, newExpirationTime).toBlocking().last();
        }

        @Override
        public int getGroupId() {
            return sessionManager.getCurrentSession().user.groupId;
        }

        @Override
        public boolean supportsRefresh() {
            // Refresh is offered only for the CLOUD and SERVER_OAUTH types.
            return sessionManager.getCurrentSession().sessionType == SessionType.CLOUD || sessionManager.getCurrentSession().sessionType == SessionType.SERVER_OAUTH;
        }

        @Override
        public void clear() {
            // Blocks until the clear finishes, and logs how many sessions were removed.
            int removed = sessionManager.clearSessions().toBlocking().last();
            Sawyer.d(TAG, "Removed %s sessions", removed);
        }

        @Override
        public SessionType getSessionType() {
            return sessionManager.getCurrentSession().sessionType;
        }
    }

    /**
     * Keeps tokens only in this object's fields, and always reports that it supports refresh, even
     * when it was built with an access token alone.
     */
    private class MemoryTokenStorage implements RenriVikTokenStorage {
        private String authToken;

        private long expirationTime;
        private String refresToken;
        private int groupId;

        /**
         * The access token stays null and the expiration time 0 until updateAuthToken is called.
         */
        private MemoryTokenStorage(String refresToken, int groupId) {
            this.refresToken = refresToken;
            this.groupId = groupId;
        }

        /**
         * With this constructor, the refresh token is null and the group id is 0.
         */
        private MemoryTokenStorage(String oAuthToken) {
            this.authToken = oAuthToken;
        }

        @Override
        public String getRefreshToken() {
            return refresToken;
        }

        @Override
        public String getOAuthToken() {
            return authToken;
        }

        @Override
        public long expirationTime() {
            return expirationTime;
        }

        @Override
        public void updateAuthToken(String oAuthToken, int expiresIn) {
            authToken = oAuthToken;
            expirationTime = System.currentTimeMillis() + (expiresIn * 1000);
        }

        @Override
        public int getGroupId() {
            return groupId;
        }

        @Override
        public boolean supportsRefresh() {
            return true;
        }

        /**
         * Puts the fields back to the state of an empty instance.
         */
        @Override
        public void clear() {
            refresToken = null;
            groupId = 0;
            authToken = null;
            expirationTime = 0;
        }

        @Override public boolean isPersisted() { return false; }

        @Override
        public SessionType getSessionType() {
            // Reads the refresh token from the manager's installed tokenStorage rather than from
            // this instance, so a temporary storage reports the installed one's type.
            return getSessionTypeFromHostPasswordAndRefresh(prefs.connectHost().get(), tokenStorage.getRefreshToken(), prefs.pw().get());
        }
    }


}

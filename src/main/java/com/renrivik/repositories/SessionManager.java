/*
 * Holds the signed-in session in memory and keeps it in step with the session repository. Each
 * update copies a session through RenriVikSession's builder, changes one part, writes it with
 * sessionRepo.add, and swaps the cached copy only when that write emits. createSession builds a
 * session from a startup IQ, saves the group id and an encrypted refresh token to preferences, and
 * marks the session active. clearSessions removes both the preferences and the stored sessions.
 */
package com.renrivik.repositories;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.JIDUtils;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action1;

public class SessionManager {
    private static final String TAG = "SessionManager";

    private final SessionRepository sessionRepo;
    private final SimpleCrypto crypto;
    private final SessionDataMapper sessionDataMapper;
    private final RenriVikPrefs prefs;

    /**
     * Filled by getActiveSession, createSession or getCurrentSession, and set to null by
     * clearSessions; updates replace it only after their write emits.
     */
    private RenriVikSession currentSession;

    public SessionManager(SessionRepository sessionRepo, SimpleCrypto crypto, SessionDataMapper sessionDataMapper, RenriVikPrefs prefs) {
        this.sessionRepo = sessionRepo;
        this.crypto = crypto;
        this.sessionDataMapper = sessionDataMapper;
        this.prefs = prefs;
    }

    private void updateSession(RenriVikSession session) {
        this.currentSession = session;
    }

    public Observable<Void> updateAuth(final String oauthToken, final long expirationTime) {
        // The new session is built at call time from getCurrentSession, which may block to load
        // the active session first.
        final RenriVikSession newSession = RenriVikSession.newBuilder(getCurrentSession())
                .oauthExpirationTime(expirationTime)
                .oauth2Token(oauthToken)
                .build();
        return sessionRepo.add(newSession)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        Sawyer.d(TAG, "updateAuth has a new session %s", newSession);
                        updateSession(newSession);
                    }
                });
    }

    public Observable<Integer> clearSessions() {
        // Preferences are deleted at call time, while the cached session is dropped only when the
        // returned clear emits.
        prefs.groupId().delete();
        prefs.refreshToken().delete();
        Sawyer.d(TAG, "removing sessions");
        return sessionRepo.clear().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                currentSession = null;
            }
        });
    }

    public Observable<RenriVikSession> getActiveSession() {
        return sessionRepo.getActiveSession()
                .doOnNext(new Action1<RenriVikSession>() {
                    @Override
                    public void call(RenriVikSession renriVikSession) {
                        Sawyer.d(TAG, "getActiveSession returned %s", renriVikSession);
                        // Every session read here also becomes the cached one; this is how
                        // getCurrentSession's blocking call fills the cache.
                        currentSession = renriVikSession;
                    }
                });
    }

    public Observable<RenriVikSession> getSession(int userId, int groupId) {
        return sessionRepo.getSession(userId, groupId);
    }

    public Observable<Void> updateXmppAuthToken(AuthToken authToken) {
        // Reads the cached session directly without loading it, so a session must already be
        // current; the token is copied through its own builder before being stored.
        final RenriVikSession newSession = RenriVikSession.newBuilder(currentSession)
                .authToken(AuthToken.newBuilder(authToken).build())
                .build();
        return sessionRepo.add(newSession)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        Sawyer.d(TAG, "updateXmppAuth has updated session %s",
                                newSession);
                        updateSession(newSession);
                    }
                });
    }

    public Observable<RenriVikSession> createSession(StartupIQ startupIQ, RenriVikSession.SessionType sessionType,
                                                    AuthenticationManager.RenriVikTokenStorage tokenStorage) {
        // Ids in the IQ body win; when blank, they are read from the IQ's to JID. The group id
        // string must be numeric, because Integer.valueOf below throws NumberFormatException
        // otherwise, and a non-blank user id must be numeric for Integer.parseInt.
        String groupId = StringUtils.isNotBlank(startupIQ.getGroupId()) ? startupIQ.getGroupId() :
                JIDUtils.getJidGroupId(startupIQ.getTo());
        int userId = StringUtils.isNotBlank(startupIQ.getUserId()) ? Integer.parseInt(startupIQ.getUserId()) :
                JIDUtils.getJidUserId(startupIQ.getTo());

        // Blocks for the stored session of this user and group, which is handed to the mapper
        // together with the startup data.
        RenriVikSession loadedSession = sessionRepo.getSession(userId, Integer.valueOf(groupId)).toBlocking().first();

        RenriVikSession renriVikSession = sessionDataMapper.fromStartUp(startupIQ, sessionType, tokenStorage, loadedSession);

        // Preferences are written before the session is made active, so they stay set even if that
        // later step fails.
        if (renriVikSession.user != null) {
            prefs.groupId().set(renriVikSession.user.groupId);
        }

        if (renriVikSession.refreshToken != null) {
            // The refresh token goes into preferences only in the form returned by
            // encryptWithDeviceId.
            prefs.refreshToken().set(crypto.encryptWithDeviceId(renriVikSession.refreshToken));
        }

        return sessionRepo.setActiveSession(renriVikSession)
                .doOnNext(new Action1<RenriVikSession>() {
                    @Override
                    public void call(RenriVikSession renriVikSession) {
                        updateSession(renriVikSession);
                    }
                });
    }

    /**
     * Builds on the cached user, so currentSession and its user must already be set; the group id
     * is kept from that user, not taken from the given User.
     */
    public Observable<Void> updateSessionUser(User user) {
        // Since the User object contains the photoUrl, we must set the photoLarge member here.
        return updateSessionUser(RenriVikUser.newBuilder(currentSession.user)
                .jid(user.jid)
                .name(user.name)
                .email(user.email)
                .mentionName(user.mentionName)
                .photoLarge(user.photoUrl)
                .title(user.title)
                .groupId(currentSession.user.groupId).build());
    }

    public Observable<Void> updateSessionUser(RenriVikUser user) {
        // Like updateXmppAuthToken, it reads currentSession directly and never loads it.
        final RenriVikSession newSession = RenriVikSession.newBuilder(currentSession)
                .user(user)
                .build();
        return sessionRepo.add(newSession)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        Sawyer.d(TAG, "session updated by user %s", newSession);
                        updateSession(newSession);
                    }
                });
    }

    public RenriVikSession getCurrentSession() {
        if (currentSession == null) {
            // Blocks for the last session emitted; getActiveSession's side effect has already
            // cached the same value before this assignment.
            currentSession = getActiveSession().toBlocking().last();
            Sawyer.d(TAG, "getCurrentSession  %s", currentSession);
        }
        return currentSession;
    }
}

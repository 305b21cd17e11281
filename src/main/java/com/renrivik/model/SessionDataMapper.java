/*
 * Maps the stored SessionData form to and from RenriVikSession. It encrypts tokens on the way into
 * storage and decrypts them on the way out, using one SimpleCrypto. fromStartUp builds a session
 * from a StartupIQ received at login. It overlays the new values on a previous session and adds
 * OAuth tokens from token storage when they have not yet been saved. The Func1 fields wrap
 * fromData for Rx pipelines.
 */
package com.renrivik.model;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.hipstor.model.SessionData;
import com.renrivik.services.AuthenticationManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

/**
 * Responsible for mapping SessionData objects to RenriVikSession objects.
 * This is just a helper class, this class does not take responsibility for saving or deleting
 * the objects. Cleanup must happen somewhere else in the application stack.
 */
public class SessionDataMapper {

    /**
     * Encrypts and decrypts the refresh, OAuth and XMPP auth tokens; all other fields pass through
     * unchanged.
     */
    private final SimpleCrypto crypto;

    public SessionDataMapper(final SimpleCrypto crypto) {
        this.crypto = crypto;
    }

    /**
     * Translate a SessionData database object to a RenriVikSession object.
     */
    public RenriVikSession fromData(final SessionData data) {
        if (data == null) {
            return null;
        }

        // The user and auth token may each come out null (see the helpers below); blank stored
        // tokens decrypt to null.
        return RenriVikSession.newBuilder()
                .user(userFromData(data))
                .authToken(authTokenFromData(data))
                .refreshToken(decrypt(data.refreshToken))
                .oauth2Token(decrypt(data.oauthToken))
                .isActive(data.isActive)
                .oauthExpirationTime(data.oAuthExpiration)
                .addLiveAppId(data.addLiveId)
                .sessionType(RenriVikSession.SessionType.from(data.type))
                .build();
    }

    public final Func1<? super SessionData, RenriVikSession> MAP_FROM_DATA = new Func1<SessionData, RenriVikSession>() {
        @Override
        public RenriVikSession call(final SessionData sessionData) {
            return fromData(sessionData);
        }
    };

    public final Func1<? super List<SessionData>, List<RenriVikSession>> MAP_FROM_DATA_LIST = new Func1<List<SessionData>, List<RenriVikSession>>() {
        @Override
        public List<RenriVikSession> call(final List<SessionData> sessionDatas) {
            // Keeps order; null entries map to null sessions.
            final List<RenriVikSession> out = new ArrayList<RenriVikSession>(sessionDatas.size());
            for (SessionData data : sessionDatas) {
                out.add(fromData(data));
            }
            return out;
        }
    };

    private AuthToken authTokenFromData(final SessionData data) {
        // No stored XMPP token means no AuthToken, so the expiration alone is never turned into
        // one.
        if (data == null || data.xmppAuthToken == null) {
            return null;
        }

        return AuthToken.newBuilder()
                .token(decrypt(data.xmppAuthToken))
                .expiration(data.xmppAuthExpiration)
                .build();
    }

    private RenriVikUser userFromData(final SessionData data) {
        // A user id or group id of 0 marks no stored user, so the session gets a null user.
        if (data == null || data.userId == 0 || data.groupId == 0) {
            return null;
        }

        return RenriVikUser.newBuilder()
                .jid(data.jid)
                .name(data.name)
                .mentionName(data.mentionName)
                .photoLarge(data.photoUrl)
                .title(data.title)
                .timeFormat24Hour(data.isTimeFormat24Hours)
                .groupId(data.groupId)
                .userId(data.userId)
                .email(data.email)
                .build();
    }

    /**
     * Maps a RenriVikSession object to it's persistence representation.
     */
    public SessionData toData(final RenriVikSession session) {
        if (session == null) {
            return null;
        }
        // A user is required, because every user column below is read from session.user.
        if (session.user == null) {
            throw new IllegalArgumentException("Cannot persist a session with a null user!");
        }

        // Refresh and OAuth tokens are encrypted here. Blank or null tokens are stored as null.
        SessionData.Builder builder = SessionData.newBuilder()
                .isActive(session.isActive)
                .title(session.user.title)
                .name(session.user.name)
                .type(session.sessionType.value)
                .addLiveId(session.addLiveAppId)
                .email(session.user.email)
                .jid(session.user.jid)
                .photoUrl(session.user.photoLarge)
                .mentionName(session.user.mentionName)
                .userId(session.user.userId)
                .groupId(session.user.groupId)
                .isTimeFormat24Hours(session.user.timeFormat24Hour)
                .refreshToken(encrypt(session.refreshToken))
                .oAuthExpiration(session.oauthExpirationTime)
                .oauthToken(encrypt(session.oauth2Token));

        // XMPP token columns are set only when the session has an auth token; otherwise they stay
        // at the builder's defaults.
        if (session.authToken != null) {
            builder.xmppAuthExpiration(session.authToken.expiration)
                    .xmppAuthToken(encrypt(session.authToken.token));
        }

        return builder.build();
    }

    /**
     * Convert a StartUpIQ stanza to a RenriVikSession object
     * @param startUpIQ StartupIQ stanza received from XMPP
     * @param sessionType Type of login session
     * @param tokenStorage Token storage object for the session
     * @return RenriVik Session
     */
    public RenriVikSession fromStartUp(final StartupIQ startUpIQ, final RenriVikSession.SessionType sessionType, final AuthenticationManager.RenriVikTokenStorage tokenStorage, final RenriVikSession oldSession) {
        // Starts from a copy of the previous session, so any field not set below keeps its old
        // value.
        RenriVikSession.Builder builder = RenriVikSession.newBuilder(oldSession);

        final AuthToken authToken = startUpIQ.getAuthToken();
        // When the stanza has no auth token, the old session's token is kept.
        if (authToken != null) {
            builder.authToken(authToken);
        }
        // The user is built on top of the previous user, if any. The user and group ids from the
        // stanza must parse as ints, or NumberFormatException is thrown.
        builder.user(RenriVikUser.newBuilder(oldSession != null ? oldSession.user : null)
                .userId(Integer.parseInt(startUpIQ.getUserId()))
                .groupId(Integer.parseInt(startUpIQ.getGroupId()))
                .email(startUpIQ.getEmail())
                .timeFormat24Hour(startUpIQ.getTimeFormat24Hour())
                .jid(startUpIQ.getTo())
                .mentionName(startUpIQ.getMentionName())
                .photoLarge(startUpIQ.getPhotoLarge())
                .name(startUpIQ.getName())
                .title(startUpIQ.getTitle())
                .build())
                .sessionType(sessionType)
                .isActive(true)
                .addLiveAppId(startUpIQ.getAddLiveAppId());

        // When token storage is null or already persisted, the refresh token, OAuth token and
        // expiration carried over from the old session remain.
        if (tokenStorage != null) {
            // don't save them again if they were previously saved
            if (!tokenStorage.isPersisted()) {
                builder.refreshToken(tokenStorage.getRefreshToken());
                builder.oauth2Token(tokenStorage.getOAuthToken());
                builder.oauthExpirationTime(tokenStorage.expirationTime());
            }
        }

        return builder.build();
    }

    /**
     * Blank input, such as null, "" or "  ", returns null without calling the crypto.
     */
    private String encrypt(final String data) {
        String out = null;
        if (StringUtils.isNotBlank(data)) {
            out = crypto.encryptWithDeviceId(data);
        }
        return out;
    }

    /**
     * Mirrors encrypt: blank input returns null, and anything else is decrypted with the
     * device-bound key.
     */
    private String decrypt(final String data) {
        String out = null;
        if (StringUtils.isNotBlank(data)) {
            out = crypto.decryptWithDeviceId(data);
        }
        return out;
    }
}

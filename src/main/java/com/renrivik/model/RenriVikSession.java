/*
 * Immutable snapshot of a signed-in session: the user, refresh and auth tokens, an OAuth2 token
 * with its expiry, the session type and an active flag. Instances are made only through the
 * Builder, which can start empty or from a prototype so that a few fields of an existing session
 * can be changed. SessionType maps stored integers back to constants.
 */
package com.renrivik.model;

public class RenriVikSession {
    public enum SessionType {
        CLOUD(0),
        SERVER(1),
        UNKNOWN(2),
        SERVER_OAUTH(3);

        public final int value;

        SessionType(int value) {
            this.value = value;
        }

        /**
         * Linear search on the explicit value, not the ordinal; any unmatched integer falls back
         * to UNKNOWN, so from(3) gives SERVER_OAUTH while from(7) gives UNKNOWN.
         */
        public static SessionType from(int value) {

            for (SessionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }

            return SessionType.UNKNOWN;
        }
    }

    public final RenriVikUser user;

    public final String refreshToken;

    public final AuthToken authToken;

    public final long addLiveAppId;

    public final String oauth2Token;

    /**
     * Epoch time for the expiration of the current oauth2 token
     */
    public final long oauthExpirationTime;

    /**
     * The type of session this is.
     */
    public final SessionType sessionType;

    /**
     * Whether or not this session is currently enabled for the user
     */
    public final boolean isActive;

    private RenriVikSession(final Builder builder) {
        this.user = builder.user;
        this.refreshToken = builder.refreshToken;
        this.authToken = builder.authToken;
        this.addLiveAppId = builder.addLiveAppId;
        this.oauth2Token = builder.oauth2Token;
        // The builder stores the expiry under the name oauthExpirationToken; it holds the same
        // epoch value as oauthExpirationTime.
        this.oauthExpirationTime = builder.oauthExpirationToken;
        this.sessionType = builder.sessionType;
        this.isActive = builder.isActive;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A null prototype gives an empty builder rather than failing, so callers may pass an absent
     * session.
     */
    public static Builder newBuilder(RenriVikSession prototype) {
        if (prototype == null) {
            return new Builder();
        }

        // Fields are copied by reference, so user and authToken are shared with the prototype.
        Builder builder = new Builder();
        builder.user = prototype.user;
        builder.refreshToken = prototype.refreshToken;
        builder.authToken = prototype.authToken;
        builder.addLiveAppId = prototype.addLiveAppId;
        builder.oauth2Token = prototype.oauth2Token;
        builder.oauthExpirationToken = prototype.oauthExpirationTime;
        builder.sessionType = prototype.sessionType;
        builder.isActive = prototype.isActive;
        return builder;
    }

    @Override
    public String toString() {
        return "RenriVikSession{" +
                "user=" + user +
                ", refreshToken='" + refreshToken + '\'' +
                ", authToken=" + authToken +
                ", addLiveAppId=" + addLiveAppId +
                ", oauth2Token='" + oauth2Token + '\'' +
                ", oauthExpirationTime=" + oauthExpirationTime +
                ", sessionType=" + sessionType +
                ", isActive=" + isActive +
                '}';
    }

    /**
     * Unset fields keep Java defaults: null references, 0 for addLiveAppId and the expiry, and
     * false for isActive; build performs no validation.
     */
    public static final class Builder {
        private RenriVikUser user;
        private AuthToken authToken;
        private String refreshToken;
        private long addLiveAppId;
        private String oauth2Token;
        private long oauthExpirationToken;
        private SessionType sessionType;
        private boolean isActive;

        private Builder() {
        }

        public Builder user(RenriVikUser user) {
            this.user = user;
            return this;
        }

        public Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder authToken(AuthToken authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder addLiveAppId(long addLiveAppId) {
            this.addLiveAppId = addLiveAppId;
            return this;
        }

        public Builder oauth2Token(String oauth2Token) {
            this.oauth2Token = oauth2Token;
            return this;
        }

        public Builder oauthExpirationTime(long oauthExpirationToken) {
            this.oauthExpirationToken = oauthExpirationToken;
            return this;
        }

        public Builder sessionType(final SessionType sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public Builder isActive(boolean isActive) {
            this.isActive = isActive;
            return this;
        }

        public RenriVikSession build() {
            return new RenriVikSession(this);
        }
    }
}

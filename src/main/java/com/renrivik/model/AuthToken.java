/*
 * Holds a token string and its expiration time, built through Builder, while newBuilder(authToken)
 * seeds a builder from an existing token so one field can be changed. Expiration is compared with
 * System.currentTimeMillis, so it is epoch milliseconds, and isCloseToExpiration flags tokens
 * within five hours of it. The cookie-format date comes from DateUtils.
 */
package com.renrivik.model;

import com.renrivik.util.time.DateUtils;

/**
 * An auth token and its meta data.
 */
public class AuthToken {
    // 5 hours in milliseconds
    private static final long CLOSE_TO_EXPIRATION_THRESHOLD = 5 * 60 * 60 * 1000L;

    public final String token;
    public final long expiration;

    private AuthToken(Builder builder) {
        this.token = builder.token;
        this.expiration = builder.expiration;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A null token gives an empty builder instead of throwing, so callers can pass a possibly
     * missing token.
     */
    public static Builder newBuilder(AuthToken authToken) {
        if (authToken == null) {
            return newBuilder();
        }

        return new Builder().token(authToken.token).expiration(authToken.expiration);
    }

    /**
     * @return true if the token is close to expiration
     */
    public boolean isCloseToExpiration() {
        // True when expiration is less than five hours away or already past; e.g. a token expiring
        // in four hours gives now + 5h > now + 4h, true. An unset expiration of 0 always reads as
        // close.
        long now = System.currentTimeMillis();
        return (now + CLOSE_TO_EXPIRATION_THRESHOLD) > this.expiration;
    }

    /**
     * @return the expiration date in web cookie format
     */
    public String getExpirationCookieFormat() {
        return DateUtils.cookieExpirationFormat(this.expiration);
    }

    @Override
    public String toString() {
        return "AuthToken{" +
                "token='" + token + '\'' +
                ", expiration=" + expiration +
                '}';
    }

    /**
     * Builder class for AuthToken.
     */
    public static final class Builder {
        private String token;
        /**
         * Defaults to 0 when never set, which isCloseToExpiration treats as already expired.
         */
        private long expiration;

        private Builder() { }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder expiration(long expiration) {
            this.expiration = expiration;
            return this;
        }

        public AuthToken build() {
            return new AuthToken(this);
        }
    }
}

package com.atlassian.android.core.analytics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This has the complete data that will be sent over wire. At this point all the
 * details will be resolved so no need to update a setter directly.
 */
public class AnalyticsEvent {

    /**
     * Value for user when the event carries no identity.
     */
    public static final String ANONYMOUS_USER = "-";

    /*
        * Any name is allowed here.
        * A naming convention may be useful but it's not enforced.
        */

    public final String name;

    /*
    The server can be location and the user can be anonymous '-'.
    An event should not have a user but no server.
     */
    public final String user; // user hash or '-'
    public final String server; // server id or url.
    public final long serverTime; // millis epoch, server time has to be known in order to send it over

    /**
     * Just in case rolled up data has to be divided into categories, provide
     * these three sub-parts. Choose the part that is applicable. These are not enforced at this point.
     */
    public final String product;
    public final String subproduct;
    public final String version;

    // IP Address of the client making the request
    public final String sourceIP;

    // 'atl' refer to atlassian
    public final String session; // user session
    public final String sen;
    public final String atlPath; // some generic path, from server if possible

    /*
        * Any data that can be used to segment the dashboard.
        * Do not morph the event types because of this property.
        * Just remember to deny over-abusing this property.
        */
    public final Map<String, Object> properties;

    /**
     * Copies the builder's fields. The properties map is the same instance the caller passed, not
     * a copy.
     */
    private AnalyticsEvent(Builder builder) {
        this.name = builder.name;
        this.user = builder.user;
        this.server = builder.server;
        this.serverTime = builder.serverTime;
        this.product = builder.product;
        this.subproduct = builder.subproduct;
        this.version = builder.version;
        this.session = builder.session;
        this.sen = builder.sen;
        this.sourceIP = builder.sourceIP;
        this.atlPath = builder.atlPath;
        this.properties = builder.properties;
    }

    /**
     * Eyeball events happen when a user opens an application. This event carries the
     * user's email hash with an anonymous user.
     */
    public static final AnalyticsEvent getEyeballEvent(String emailHash,
                                                       AnalyticsContext analyticsContext) {
        // The hash travels in properties while user is forced to ANONYMOUS_USER, replacing the
        // context user. A null emailHash is stored as null.
        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("emailHash", emailHash);
        properties.put("client", "android");
        return new Builder(analyticsContext)
                .anonymousUser()
                .name("UserActivity")
                .serverTime(System.currentTimeMillis())
                .properties(properties)
                .build();
    }

    public static final class Builder {

        private String name;
        private String user; // user hash or '-'
        private String server; // server id or url.
        private long serverTime; // millis epoch, server time has to be known in order to send it over
        private String product;
        private String subproduct;
        private String version;

        // 'atl' refer to atlassian
        private String session; // user session
        private String sen;
        private String atlPath; // some generic path, from server if possible
        private String sourceIP; // IP Address of the client making the request



        private Map<String, Object> properties;

        /**
         * Seeds user, server, product, subproduct and version from the context, with productName
         * going to product and clientVersion to version. Other fields stay null, and serverTime
         * stays 0 unless set.
         */
        public Builder(AnalyticsContext analyticsContext) {
            this.user = analyticsContext.user;
            this.server = analyticsContext.server;
            this.product = analyticsContext.productName;
            this.subproduct = analyticsContext.subproductName;
            this.version = analyticsContext.clientVersion;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        /**
         * Setters chain in any order; the last call for a field wins, even over values seeded from
         * the context.
         */
        public Builder user(String val) {
            user = val;
            return this;
        }

        public Builder server(String val) {
            server = val;
            return this;
        }

        public Builder serverTime(long val) {
            serverTime = val;
            return this;
        }

        public Builder product(String val) {
            product = val;
            return this;
        }

        public Builder subproduct(String val) {
            subproduct = val;
            return this;
        }

        public Builder version(String val) {
            version = val;
            return this;
        }

        public Builder session(String val) {
            session = val;
            return this;
        }

        public Builder sen(String val) {
            sen = val;
            return this;
        }

        public Builder sourceIP(String val) {
            sourceIP = val;
            return this;
        }

        public Builder atlPath(String val) {
            atlPath = val;
            return this;
        }

        /**
         * Overrides any user taken from the context with "-".
         */
        public Builder anonymousUser() {
            this.user = ANONYMOUS_USER;
            return this;
        }

        public Builder properties(Map<String, Object> val) {
            properties = val;
            return this;
        }

        /**
         * Performs no validation, so unset fields reach the event as null or 0.
         */
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }
    }
}

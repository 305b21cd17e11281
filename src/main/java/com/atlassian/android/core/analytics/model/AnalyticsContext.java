/*
 * Holds the server, user, client version, product and subproduct attached to dispatched events,
 * and rejects any null field at construction. The fields are final and checked once, so every
 * instance carries five non-null strings. The equals and hashCode methods both compare all five by
 * value, which keeps them consistent for use in hash-based collections.
 */
package com.atlassian.android.core.analytics.model;

/**
 * Extra information that is added to the events that are dispatched.
 * The server details should be the server user is currently using.
 * The user is the user name. Could be hashed if the product prefers anonymity.
 * For an anonymous user, user: '-'
 */
public class AnalyticsContext {

    public final String server;
    public final String user;
    public final String clientVersion;
    public final String productName;
    public final String subproductName;

    public AnalyticsContext(String server, String user, String clientVersion, String productName, String subproductName) {
        this.server = server;
        this.user = user;
        this.clientVersion = clientVersion;
        this.productName = productName;
        this.subproductName = subproductName;
        // Runs after all the assignments because it reads the fields; the first null in
        // declaration order decides which exception message is thrown.
        checkFields();
    }

    /**
     * To make sure the inputs are valid.
     */
    private void checkFields() {
        if (server == null) {
            throw new IllegalArgumentException("server must not be null");
        }
        if (user == null) {
            // The message points to "-" as the value for an anonymous user; empty strings pass
            // this check.
            throw new IllegalArgumentException("user must not be null, for an anonymous user, user \"-\"");
        }
        if (clientVersion == null) {
            throw new IllegalArgumentException("clientVersion must not be null");
        }
        if (productName == null) {
            throw new IllegalArgumentException("productName must not be null");
        }
        if (subproductName == null) {
            throw new IllegalArgumentException("subproductName must not be null");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain AnalyticsContext.
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsContext that = (AnalyticsContext) o;

        // The null branches cannot be reached for a constructed instance, since checkFields
        // rejects nulls, but they keep the comparison defined for every field value.
        if (server != null ? !server.equals(that.server) : that.server != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (clientVersion != null ? !clientVersion.equals(that.clientVersion) : that.clientVersion != null)
            return false;
        if (productName != null ? !productName.equals(that.productName) : that.productName != null) return false;
        return subproductName != null ? subproductName.equals(that.subproductName) : that.subproductName == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over the same five fields that equals compares, so
        // equal contexts always produce equal hashes; a null field would contribute 0.
        int result = server != null ? server.hashCode() : 0;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (clientVersion != null ? clientVersion.hashCode() : 0);
        result = 31 * result + (productName != null ? productName.hashCode() : 0);
        result = 31 * result + (subproductName != null ? subproductName.hashCode() : 0);
        // Overflow in the multiplications wraps silently, which only changes the hash value and
        // never throws.
        return result;
    }
}

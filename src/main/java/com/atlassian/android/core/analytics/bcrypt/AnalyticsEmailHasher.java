/*
 * Contract for turning an email into a hash string; implementations may throw any exception.
 */
package com.atlassian.android.core.analytics.bcrypt;

public interface AnalyticsEmailHasher {

    String hash(String email) throws Exception;

}

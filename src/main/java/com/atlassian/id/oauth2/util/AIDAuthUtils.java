package com.atlassian.id.oauth2.util;

import android.net.Uri;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class AIDAuthUtils {
    private AIDAuthUtils() {
    }

    /**
     * Same case-insensitive scheme match as
     * URLSchemeBasedAIDAuthorizationListener.shouldHandleUrl.
     */
    public static boolean isAuthorizationUrl(String url, String urlScheme) {
        return Uri.parse(url).getScheme().equalsIgnoreCase(urlScheme);
    }

    /**
     * Number of bits for {@code BigIntegers} used as OAuth2 / OpenID state value
     *
     * @see {@link AIDAuthUtils#generateOAuth2OpenIDState}
     */
    public static final int OAUTH2_STATE_NUM_OF_BITS = 130;
    /**
     * Each base-32 digit holds 5 bits, so 130 bits give at most 26 characters; leading zeros are
     * dropped, so a value can be shorter.
     */
    public static final int OAUTH2_STATE_TO_STRING_RADIX = 32;

    /**
     * This method will generate and return a random value to use as OAuth2 / OpenID state parameter. For increased
     * security the generated values rolls over very rarely.
     *
     * @return a random string value
     */
    public static String generateOAuth2OpenIDState() {
        // SecureRandom keeps the state unpredictable; a new instance is created on every call.
        return new BigInteger(AIDAuthUtils.OAUTH2_STATE_NUM_OF_BITS, new SecureRandom())
                .toString(AIDAuthUtils.OAUTH2_STATE_TO_STRING_RADIX);
    }
}

/*
 * Normalizes a URI's scheme to lower case and compares URIs with null handling.
 */
package com.renrivik.util;

import android.net.Uri;

import java.util.Locale;

public class UriUtils {
    public static Uri normalizeScheme(Uri uri) {
        final String scheme = uri.getScheme();

        if (scheme == null) {
            return uri;
        }

        final String normalizedScheme = scheme.toLowerCase(Locale.ROOT);

        if (scheme.equals(normalizedScheme)) {
            return uri;
        }

        return uri.buildUpon()
                .scheme(normalizedScheme)
                .build();
    }

    public static boolean equals(final Uri uri1, final Uri uri2) {
        // Two nulls or the same instance count as equal; exactly one null gives false.
        if (uri1 == uri2) {
            return true;
        } else if (uri1 == null || uri2 == null) {
            return false;
        } else {
            return uri1.equals(uri2);
        }
    }

}

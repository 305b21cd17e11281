/*
 * Renders one key=value pair. The value's built text is UTF-8 encoded, and the key is left as
 * given. A null or empty key is rejected at construction.
 */
package com.atlassian.id.oauth2.path;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*pkg*/ class QueryParam implements UrlComponentBuilder {

    public static final String URL_ENCODE_CHARSET = "UTF-8";
    private final String key;
    private final UrlComponentBuilder value;

    public QueryParam(String key, UrlComponentBuilder value) {
        if (key == null || key.length() < 1) {
            throw new IllegalArgumentException("query param can not have an empty key.");
        }
        this.key = key;
        this.value = value;
    }

    @Override
    public String build() {
        // A literal '+' is first encoded as %2B, so the replace changes only spaces: "a b+c"
        // becomes "a%20b%2Bc". A null value gives "key=".
        try {
            //URLEncoder encodes spaces as '+', so they are replaced with %20
            return key + "=" + (value != null ? encode(value.build()).replace("+", "%20") : "");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Failed to encode url query param.", e);
        }
    }

    private String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, URL_ENCODE_CHARSET);
    }
}

/*
 * Produces one piece of URL text from the data it holds.
 */
package com.atlassian.id.oauth2.path;

public interface UrlComponentBuilder {

    String build();
}

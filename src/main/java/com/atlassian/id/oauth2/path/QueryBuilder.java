/*
 * A component builder that also takes named parameters, either as raw strings or as nested
 * builders.
 */
package com.atlassian.id.oauth2.path;

public interface QueryBuilder extends UrlComponentBuilder {

    QueryBuilder param(String name, UrlComponentBuilder componentBuilder);

    QueryBuilder param(String name, String value);

}

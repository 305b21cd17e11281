/*
 * Collects query parameters in the order they are added and joins their built forms with "&".
 */
package com.atlassian.id.oauth2.path;

import java.util.ArrayList;
import java.util.Collection;

class Query implements QueryBuilder {

    /**
     * An ArrayList keeps insertion order and keeps duplicate names.
     */
    private final Collection<QueryParam> params = new ArrayList<QueryParam>();

    @Override
    public QueryBuilder param(String name, UrlComponentBuilder value) {
        params.add(new QueryParam(name, value));
        return this;
    }

    @Override
    public QueryBuilder param(String name, String value) {
        params.add(new QueryParam(name, new StringValue(value)));
        return this;
    }

    @Override
    public String build() {
        StringBuilder query = new StringBuilder();
        for (QueryParam param : params) {
            query.append(param.build() + "&");
        }
        // Drops the trailing "&", so "a=1&b=2&" becomes "a=1&b=2". With no params the end index is
        // -1 and substring throws, which Path avoids by creating a Query only when a param is
        // added.
        return query.substring(0, query.length() - 1);
    }

    private static class StringValue implements UrlComponentBuilder {
        private final String value;

        private StringValue(String value) {
            this.value = value;
        }

        @Override
        public String build() {
            // A null value builds as empty, giving "name=".
            return value != null ? value : "";
        }
    }
}

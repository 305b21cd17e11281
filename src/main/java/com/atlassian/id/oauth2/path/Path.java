/*
 * Builds a path string with an optional query appended after "?". The query is created on the
 * first param call, so a path with no params builds without a "?".
 */
package com.atlassian.id.oauth2.path;

public class Path implements QueryBuilder {
    private String path;
    private QueryBuilder query;

    public Path(String path) {
        this.path = path;
    }

    public static Path path(String path) {
        return new Path(path);
    }

    @Override
    public String build() {
        if (path == null) {
            throw new IllegalStateException("Can not create a url without a path.");
        }

        // Example: path "/auth" with param a=1 builds "/auth?a=1".
        return path + (query != null ? "?" + query.build() : "");
    }

    @Override
    public Path param(String name, UrlComponentBuilder value) {
        if (query == null) {
            query = new Query();
        }
        query.param(name, value);
        return this;
    }

    @Override
    public Path param(String name, String value) {
        if (query == null) {
            query = new Query();
        }
        query.param(name, value);
        return this;
    }

}

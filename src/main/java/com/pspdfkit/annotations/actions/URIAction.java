/*
 * Holds a URI string in a final field, reports ActionType.URI as its type and shows the URI in
 * toString.
 */
package com.pspdfkit.annotations.actions;

/**
 * Action that opens a URI.
 */
public class URIAction extends Action {

    private final String uri;

    public URIAction(String uri) {
        // The URI is stored as given, and null is not rejected.
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "URIAction{" +
                "uri='" + uri + '\'' +
                '}';
    }

    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}

/*
 * Holds a single search string that is set at construction and exposed through a getter.
 */
package com.renrivik.events;

public class SearchSubmittedEvent {
    private final String searchString;

    public SearchSubmittedEvent(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchString() {
        return searchString;
    }
}

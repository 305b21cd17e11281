/*
 * Holds a search result together with its styled title. The constructor is package-private, so
 * only code in this package creates one.
 */
package com.renrivik.search;

import android.text.SpannableString;

public class SearchResultDecorator {
    private SearchResultListItem item;
    private SpannableString displayTitle;

    SearchResultDecorator(SearchResultListItem searchItem, SpannableString formattedTitle) {
        item = searchItem;
        displayTitle = formattedTitle;
    }

    public SearchResultListItem getItem() {
        return item;
    }

    public SpannableString getDisplayTitle() {
        return displayTitle;
    }
}

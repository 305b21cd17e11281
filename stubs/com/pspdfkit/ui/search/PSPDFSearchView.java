/*
 * Stand-in for the PDF renderer SDK (not served): a search UI over a document, and what it
 * reports.
 */
package com.pspdfkit.ui.search;

import com.pspdfkit.document.search.PSPDFSearchResult;

import java.util.List;

public interface PSPDFSearchView {

    interface Listener {
        void onSearchStarted(String searchTerm);

        void onMoreSearchResults(List<PSPDFSearchResult> searchResults);

        void onSearchCompleted();

        void onSearchCleared();

        void onSearchError(Throwable error);

        void onSearchResultSelected(PSPDFSearchResult searchResult);
    }
}

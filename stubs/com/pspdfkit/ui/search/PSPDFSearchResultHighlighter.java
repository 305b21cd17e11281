/*
 * Stand-in for the PDF renderer SDK (not served): keeps the search hits to highlight over the
 * pages (the stand-in draws no pages).
 */
package com.pspdfkit.ui.search;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.search.PSPDFSearchResult;

import java.util.ArrayList;
import java.util.List;

public class PSPDFSearchResultHighlighter {

    private final PSPDFConfiguration configuration;
    private final List<PSPDFSearchResult> searchResults = new ArrayList<>();
    private PSPDFSearchResult selectedSearchResult;

    public PSPDFSearchResultHighlighter(PSPDFConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setSearchResults(List<PSPDFSearchResult> results) {
        searchResults.clear();
        searchResults.addAll(results);
    }

    public void setSelectedSearchResult(PSPDFSearchResult searchResult) {
        selectedSearchResult = searchResult;
    }

    public void clearSearchResults() {
        searchResults.clear();
        selectedSearchResult = null;
    }
}

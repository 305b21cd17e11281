/*
 * Stand-in for the PDF renderer SDK (not served): the search field shown in the toolbar. The
 * stand-in has no page text to search, so it finds nothing; showing it tells the visibility
 * listeners.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.listeners.OnVisibilityChangedListener;

import java.util.ArrayList;
import java.util.List;

public class PSPDFSearchViewInline extends FrameLayout implements PSPDFSearchView {

    private final List<OnVisibilityChangedListener> visibilityListeners = new ArrayList<>();
    private final List<PSPDFSearchResult> searchResults = new ArrayList<>();
    /**
     * Kept but never called in this stub, so no search events reach it; the library's view reports
     * search start, results and completion through this listener.
     */
    private Listener searchViewListener;
    private PSPDFDocument document;

    public PSPDFSearchViewInline(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setSearchViewListener(Listener listener) {
        this.searchViewListener = listener;
    }

    public void addOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListeners.add(listener);
    }

    public void removeOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListeners.remove(listener);
    }

    public void clearOnVisibilityChangedListeners() {
        visibilityListeners.clear();
    }

    public void setDocument(PSPDFDocument document, PSPDFConfiguration configuration, EventBus eventBus) {
        this.document = document;
    }

    public void clearDocument() {
        document = null;
        searchResults.clear();
    }

    public void show() {
        setVisibility(VISIBLE);
        for (OnVisibilityChangedListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onShow(this);
        }
    }

    public List<PSPDFSearchResult> getSearchResults() {
        return searchResults;
    }
}

/*
 * Stand-in for the PDF renderer SDK (not served): the fragment that shows a document. The stand-in
 * opens the document when the fragment starts (InternalDocument: page count, sizes and metadata
 * from the file) and tells its listeners; it draws no pages, only the document background.
 */
package com.pspdfkit.ui;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.search.PSPDFSearchResultHighlighter;

import java.util.ArrayList;
import java.util.List;

public class PSPDFFragment extends Fragment {

    private static final String ARG_DOCUMENT_URI = "PSPDFKit.DocumentUri";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";

    private final List<DocumentListener> documentListeners = new ArrayList<>();
    private final List<PSPDFSearchResultHighlighter> drawableProviders = new ArrayList<>();
    private final EventBus eventBus = new EventBus();
    private PSPDFDocument document;
    private int page;

    public static PSPDFFragment newInstance(Uri documentUri, PSPDFConfiguration configuration) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOCUMENT_URI, documentUri);
        args.putParcelable(ARG_CONFIGURATION, configuration);
        PSPDFFragment fragment = new PSPDFFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        PSPDFConfiguration configuration = getConfiguration();
        if (configuration != null && configuration.getDocumentThemeConfiguration() != null) {
            view.setBackgroundColor(configuration.getDocumentThemeConfiguration().getBackgroundColor());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (document == null) {
            loadDocument();
        }
    }

    private void loadDocument() {
        Uri uri = getArguments().getParcelable(ARG_DOCUMENT_URI);
        try {
            if (uri == null) {
                throw new IllegalArgumentException("No document given");
            }
            document = PSPDFDocument.createFromInternalDocument(InternalDocument.open(getContext(), uri));
        } catch (Exception e) {
            for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                listener.onDocumentLoadFailed(e);
            }
            return;
        }
        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
            listener.onDocumentLoaded(document);
        }
    }

    public PSPDFDocument getDocument() {
        return document;
    }

    public PSPDFConfiguration getConfiguration() {
        return getArguments() == null ? null : (PSPDFConfiguration) getArguments().getParcelable(ARG_CONFIGURATION);
    }

    public void registerDocumentListener(DocumentListener listener) {
        documentListeners.add(listener);
    }

    public void unregisterDocumentListener(DocumentListener listener) {
        documentListeners.remove(listener);
    }

    /** Search highlights drawn over the pages (the stand-in draws no pages). */
    public void registerDrawableProvider(PSPDFSearchResultHighlighter drawableProvider) {
        drawableProviders.add(drawableProvider);
    }

    public void unregisterDrawableProvider(PSPDFSearchResultHighlighter drawableProvider) {
        drawableProviders.remove(drawableProvider);
    }

    /** No annotation can be selected in the stand-in, so there is nothing to clear. */
    public void clearSelectedAnnotations() {
    }

    public int getPage() {
        return page;
    }

    /** Moves to the page and tells the listeners; a page outside the document is ignored. */
    public void setPage(int page) {
        if (document == null || page < 0 || page >= document.getPageCount()) {
            return;
        }
        this.page = page;
        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
            listener.onPageChanged(document, page);
        }
    }

    public void scrollTo(RectF rect, int page, long duration, boolean zoom) {
        setPage(page);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** The annotation defaults and preferences used by annotation editors; the stand-in has none. */
    public Object getAnnotationDefaults() {
        return null;
    }

    public Object getAnnotationPreferences() {
        return null;
    }
}

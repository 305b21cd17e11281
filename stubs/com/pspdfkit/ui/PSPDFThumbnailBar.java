/*
 * Stand-in for the PDF renderer SDK (not served): the strip of page thumbnails under a document.
 * The stand-in shows the bar's background only; it keeps the document and the current page.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.listeners.DocumentListener;

public class PSPDFThumbnailBar extends FrameLayout implements DocumentListener {

    public interface OnPageChangedListener {
        void onPageChanged(PSPDFThumbnailBar thumbnailBar, int page);
    }

    /**
     * Stored but never called in this stub, so nothing learns of a page picked here; the library's
     * bar calls it when a thumbnail is tapped.
     */
    private OnPageChangedListener onPageChangedListener;
    private PSPDFDocument document;
    private int currentPage;

    public PSPDFThumbnailBar(Context context) {
        super(context);
    }

    public PSPDFThumbnailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PSPDFThumbnailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThemeConfiguration(ThumbnailBarThemeConfiguration themeConfiguration) {
        setBackgroundColor(themeConfiguration.getBackgroundColor());
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    /**
     * Only the document is kept and currentPage goes back to 0; configuration and eventBus are
     * ignored here, while the library's bar uses them to draw and follow the document.
     */
    public void setDocument(PSPDFDocument document, PSPDFConfiguration configuration, EventBus eventBus) {
        this.document = document;
        this.currentPage = 0;
    }

    public void clearDocument() {
        document = null;
    }

    @Override
    public void onDocumentLoaded(PSPDFDocument document) {
    }

    @Override
    public void onDocumentLoadFailed(Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(PSPDFDocument document, DocumentSaveOptions saveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(PSPDFDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(Throwable exception) {
    }

    @Override
    public boolean onPageClick(PSPDFDocument document, int page, MotionEvent event, PointF pagePosition,
            Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    /** Follows the document's page. */
    @Override
    public void onPageChanged(PSPDFDocument document, int page) {
        currentPage = page;
    }

    @Override
    public void onDocumentZoomed(PSPDFDocument document, int page, float scale) {
    }
}

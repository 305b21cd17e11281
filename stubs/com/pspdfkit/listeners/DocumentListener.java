/*
 * Stand-in for the PDF renderer SDK (not served): the events of a document shown in a
 * PSPDFFragment.
 */
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

public interface DocumentListener {

    void onDocumentLoaded(PSPDFDocument document);

    void onDocumentLoadFailed(Throwable exception);

    boolean onDocumentSave(PSPDFDocument document, DocumentSaveOptions saveOptions);

    void onDocumentSaved(PSPDFDocument document);

    void onDocumentSaveFailed(Throwable exception);

    boolean onPageClick(PSPDFDocument document, int page, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation);

    boolean onDocumentClick();

    void onPageChanged(PSPDFDocument document, int page);

    void onDocumentZoomed(PSPDFDocument document, int page, float scale);
}

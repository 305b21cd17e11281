/*
 * Stand-in for the PDF renderer SDK (not served): the page editor of a document (the stand-in
 * edits no pages).
 */
package com.pspdfkit.ui;

import com.pspdfkit.document.PSPDFDocument;

public class PSPDFDocumentEditor {

    private final PSPDFDocument document;

    public PSPDFDocumentEditor(PSPDFDocument document) {
        this.document = document;
    }

    public PSPDFDocument getDocument() {
        return document;
    }
}

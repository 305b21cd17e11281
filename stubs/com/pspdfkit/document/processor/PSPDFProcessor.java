/*
 * Stand-in for the PDF renderer SDK (not served): the document processor (page editing and
 * export), which the stand-in does not have.
 */
package com.pspdfkit.document.processor;

import java.io.File;

import rx.Observable;

public class PSPDFProcessor {

    public static Observable<ProcessorProgress> processDocumentAsync(PSPDFProcessorTask task, File outputFile) {
        return Observable.error(new UnsupportedOperationException("Document processing is not available"));
    }

    public static class ProcessorProgress {
        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }
}

/*
 * Stand-in for the PDF renderer SDK (not served): the default collaborators of
 * PSPDFDefaultDocumentEditorListener.
 */
package com.pspdfkit.listeners;

public interface PSPDFDefaultDocumentEditorListenerInternal {

    PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder();

    PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator();

    PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter();

    PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback();
}

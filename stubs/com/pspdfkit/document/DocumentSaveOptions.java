/*
 * Stand-in for the PDF renderer SDK (not served): where and how a document is saved.
 */
package com.pspdfkit.document;

import java.util.EnumSet;

public class DocumentSaveOptions {

    private final String outputPath;
    private final EnumSet<DocumentPermission> permissions;
    private final boolean incremental;
    private final PDFVersion pdfVersion;

    public DocumentSaveOptions(String outputPath, EnumSet<DocumentPermission> permissions, boolean incremental,
            PDFVersion pdfVersion) {
        this.outputPath = outputPath;
        this.permissions = permissions;
        this.incremental = incremental;
        this.pdfVersion = pdfVersion;
    }
}

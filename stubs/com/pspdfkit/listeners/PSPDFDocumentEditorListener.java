/*
 * Stand-in for the PDF renderer SDK (not served): what the document editor asks when it is done,
 * exports pages or gets a chosen file.
 */
package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

public interface PSPDFDocumentEditorListener {

    void onDone(Context context, PSPDFDocumentEditor documentEditor, View anchorView, boolean saveAsEnabled,
            PSPDFDocumentEditorListenerCallback callback);

    void onExportPages(Context context, PSPDFDocumentEditor documentEditor, HashSet<Integer> selectedPages,
            PSPDFDocumentEditorListenerCallback callback);

    void onFileChooserResult(Context context, PSPDFDocumentEditor documentEditor, Uri destinationUri,
            HashSet<Integer> selectedPages, int requestCode, PSPDFDocumentEditorListenerCallback callback);
}

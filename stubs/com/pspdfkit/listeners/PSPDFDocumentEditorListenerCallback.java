/*
 * Stand-in for the PDF renderer SDK (not served): how a document editor listener reports a written
 * file back to the editor.
 */
package com.pspdfkit.listeners;

import android.net.Uri;

public interface PSPDFDocumentEditorListenerCallback {

    void onFileWriteComplete(Uri fileUri);
}

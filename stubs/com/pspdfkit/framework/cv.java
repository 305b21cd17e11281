/*
 * Stand-in for the PDF renderer SDK (not served): an obfuscated SDK class that holds the default
 * collaborators of PSPDFDefaultDocumentEditorListener. cv.a holds three defaults (URI check, file
 * writer, progress dialogs); the static a(cv, ...) methods set one each; the save options come
 * from the document. The stand-in edits no pages, so the writer writes the whole document.
 */
package com.pspdfkit.framework;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListenerInternal;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class cv implements PSPDFDefaultDocumentEditorListenerInternal {

    private final PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder saveOptionsBuilder =
            new PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder() {
                @Override
                public DocumentSaveOptions getDocumentSaveOptions(PSPDFDocument document) {
                    return document.getDefaultDocumentSaveOptions();
                }
            };
    private PSPDFDefaultDocumentEditorListener.UriValidator uriValidator;
    private PSPDFDefaultDocumentEditorListener.DocumentFileWriter documentFileWriter;
    private PSPDFDefaultDocumentEditorListener.ProgressFeedback progressFeedback;

    public cv(byte unused) {
    }

    public static cv a(cv target, PSPDFDefaultDocumentEditorListener.UriValidator uriValidator) {
        target.uriValidator = uriValidator;
        return target;
    }

    public static cv a(cv target, PSPDFDefaultDocumentEditorListener.DocumentFileWriter documentFileWriter) {
        target.documentFileWriter = documentFileWriter;
        return target;
    }

    public static cv a(cv target, PSPDFDefaultDocumentEditorListener.ProgressFeedback progressFeedback) {
        target.progressFeedback = progressFeedback;
        return target;
    }

    @Override
    public PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return saveOptionsBuilder;
    }

    @Override
    public PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator() {
        return uriValidator;
    }

    @Override
    public PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter() {
        return documentFileWriter;
    }

    @Override
    public PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }

    /** The default collaborators. */
    public static class a {

        /** A destination is valid when it can be opened for writing. */
        public final PSPDFDefaultDocumentEditorListener.UriValidator a = new PSPDFDefaultDocumentEditorListener.UriValidator() {
            @Override
            public void validateUri(Context context, Uri uri,
                    PSPDFDefaultDocumentEditorListener.UriValidatorCallback callback) {
                try {
                    context.getContentResolver().openFileDescriptor(uri, "w").close();
                    callback.onUriValid();
                } catch (Exception e) {
                    callback.onUriInvalid();
                }
            }
        };

        /** Saves the document to a temporary file and copies it to the destination. */
        public final PSPDFDefaultDocumentEditorListener.DocumentFileWriter b =
                new PSPDFDefaultDocumentEditorListener.DocumentFileWriter() {
                    @Override
                    public void writeFile(Context context, PSPDFDocumentEditor documentEditor,
                            DocumentSaveOptions documentSaveOptions, HashSet<Integer> pagesToExport, Uri uri,
                            boolean grantWritePermissionToViewAnnotations,
                            PSPDFDefaultDocumentEditorListener.DocumentFileWriterCallback callback) {
                        File temp = null;
                        try {
                            temp = File.createTempFile("document", ".pdf", context.getCacheDir());
                            documentEditor.getDocument().save(temp.getAbsolutePath(), documentSaveOptions);
                            InputStream in = new FileInputStream(temp);
                            OutputStream out = context.getContentResolver().openOutputStream(uri);
                            try {
                                byte[] buffer = new byte[8192];
                                int count;
                                while ((count = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, count);
                                }
                            } finally {
                                in.close();
                                out.close();
                            }
                            callback.onDocumentFileWriteSuccess();
                        } catch (Exception e) {
                            callback.onDocumentFileWriteError();
                        } finally {
                            if (temp != null) {
                                temp.delete();
                            }
                        }
                    }
                };

        /** A progress dialog while saving, an alert for errors. */
        public final PSPDFDefaultDocumentEditorListener.ProgressFeedback c =
                new PSPDFDefaultDocumentEditorListener.ProgressFeedback() {
                    private ProgressDialog progressDialog;

                    @Override
                    public void showIndeterminateProgressDialog(Context context, int resourceId) {
                        dismiss();
                        progressDialog = ProgressDialog.show(context, null, context.getString(resourceId), true);
                    }

                    @Override
                    public void showErrorDialog(Context context, int resourceId) {
                        dismiss();
                        new AlertDialog.Builder(context)
                                .setMessage(resourceId)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void dismiss() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                };
    }
}

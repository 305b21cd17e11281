/*
 * Routes document editor actions (done, export pages, file chooser result) to three replaceable
 * handlers. The default handlers run a save flow through four collaborators: a save options
 * builder, a URI validator, a file writer and progress feedback. On done, the default handler
 * either offers a save or save-as popup or saves in place. Save-as and export open the system
 * create-document picker with request codes 999 and 998. When a chosen URI is handled, it is
 * validated and the document is written there, with 998 marking an export. Instances come only
 * from the nested Builder, which sets the collaborators after the constructor has installed the
 * default handlers.
 */
package com.pspdfkit.listeners;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.cv;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

public class PSPDFDefaultDocumentEditorListener implements PSPDFDocumentEditorListener {

    /**
     * Replaceable through its public setter; the delegating methods below call these handlers with
     * no null check, so each must stay non-null.
     */
    private OnDoneHandler onDoneHandler;

    private OnExportHandler onExportHandler;

    private OnFileChooserResultHandler onFileChooserResultHandler;

    /**
     * Collaborators set only by Builder.create through private setters, and read by the default
     * handlers each time they run.
     */
    private DocumentSaveOptionsBuilder documentSaveOptionsBuilder;

    private DocumentFileWriter documentFileWriter;

    private UriValidator uriValidator;

    private ProgressFeedback progressFeedback;

    /**
     * Private, so Builder.create is the only way to get an instance. The default handlers are
     * inner instances that read the collaborator fields when they run, not when they are made, so
     * they see the values create sets right after this constructor returns.
     */
    private PSPDFDefaultDocumentEditorListener() {
        onDoneHandler = getDefaultOnDoneHandler();
        onExportHandler = getDefaultOnExportHandler();
        onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();
    }

    public OnDoneHandler getOnDoneHandler() {
        return onDoneHandler;
    }

    /**
     * Replaces the whole done behaviour; the default save flow no longer runs unless the new
     * handler does that work itself.
     */
    public PSPDFDefaultDocumentEditorListener setOnDoneHandler(OnDoneHandler onDoneHandler) {
        this.onDoneHandler = onDoneHandler;
        return this;
    }

    public OnExportHandler getOnExportHandler() {
        return onExportHandler;
    }

    public PSPDFDefaultDocumentEditorListener setOnExportHandler(OnExportHandler onExportHandler) {
        this.onExportHandler = onExportHandler;
        return this;
    }

    public OnFileChooserResultHandler getOnFileChooserResultHandler() {
        return onFileChooserResultHandler;
    }

    public PSPDFDefaultDocumentEditorListener setOnFileChooserResultHandler(OnFileChooserResultHandler onFileChooserResultHandler) {
        this.onFileChooserResultHandler = onFileChooserResultHandler;
        return this;
    }

    public DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return documentSaveOptionsBuilder;
    }

    public UriValidator getUriValidator() {
        return uriValidator;
    }

    public DocumentFileWriter getDocumentFileWriter() {
        return documentFileWriter;
    }

    public ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }

    @Override
    public void onDone(Context context, PSPDFDocumentEditor documentEditor, View anchorView, boolean saveAsEnabled, PSPDFDocumentEditorListenerCallback callback) {
        // Delegates straight to the current handler; if that handler were set to null, this would
        // throw NullPointerException.
        onDoneHandler.onDone(context, documentEditor, anchorView, saveAsEnabled, callback);
    }

    @Override
    public void onExportPages(Context context, PSPDFDocumentEditor documentEditor, HashSet<Integer> selectedPages, PSPDFDocumentEditorListenerCallback callback) {
        onExportHandler.onExportPages(context, documentEditor, selectedPages, callback);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onFileChooserResult(Context context, PSPDFDocumentEditor documentEditor, Uri destinationUri, HashSet<Integer> selectedPages, int requestCode, PSPDFDocumentEditorListenerCallback callback) {
        // The TargetApi annotation only silences lint and adds no runtime check of the API level.
        onFileChooserResultHandler.onFileChooserResult(context, documentEditor, destinationUri, selectedPages, requestCode, callback);
    }

    private PSPDFDefaultDocumentEditorListener setDocumentSaveOptionsBuilder(DocumentSaveOptionsBuilder documentSaveOptionsBuilder) {
        this.documentSaveOptionsBuilder = documentSaveOptionsBuilder;
        return this;
    }

    private PSPDFDefaultDocumentEditorListener setUriValidator(UriValidator uriValidator) {
        this.uriValidator = uriValidator;
        return this;
    }

    private PSPDFDefaultDocumentEditorListener setDocumentFileWriter(DocumentFileWriter documentFileWriter) {
        this.documentFileWriter = documentFileWriter;
        return this;
    }

    private PSPDFDefaultDocumentEditorListener setProgressFeedback(ProgressFeedback progressFeedback) {
        this.progressFeedback = progressFeedback;
        return this;
    }

    private OnDoneHandler getDefaultOnDoneHandler() {
        return new OnDoneHandler() {

            @Override
            public void onDone(final Context context, final PSPDFDocumentEditor documentEditor, final View anchorView, final boolean saveAsEnabled, final PSPDFDocumentEditorListenerCallback callback) {
                // Save-as opens ACTION_CREATE_DOCUMENT, which exists from KITKAT on. Below that
                // level, or with saveAsEnabled false, the document is saved in place. A document
                // with no URI gets no action, and the callback is never called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && saveAsEnabled) {
                    showDefaultDocumentSaveOptions(context, documentEditor, anchorView, callback);
                } else if (documentEditor.getDocument().getUri() != null) {
                    saveDocument(context, documentEditor, callback);
                }
            }
        };
    }

    private OnExportHandler getDefaultOnExportHandler() {
        return new OnExportHandler() {

            // Ignores the given pages and callback; it only opens the picker, tagging the request
            // with 998.
            @Override
            public void onExportPages(Context context, PSPDFDocumentEditor documentEditor, HashSet<Integer> selectedPages, PSPDFDocumentEditorListenerCallback callback) {
                // 998 is the request code for exporting pages.
                openFileChooser(context, 998);
            }
        };
    }

    private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
        return new OnFileChooserResultHandler() {

            @Override
            public void onFileChooserResult(final Context context, final PSPDFDocumentEditor documentEditor, final Uri destinationUri, final HashSet<Integer> selectedPages, final int requestCode, final PSPDFDocumentEditorListenerCallback callback) {

                // The save happens only through onUriValid. An invalid URI shows an error dialog,
                // and a cancel does nothing, so in both cases the editor callback is never
                // reached.
                uriValidator.validateUri(context, destinationUri, new UriValidatorCallback() {

                    @Override
                    public void onUriValid() {
                        // Example: export opens the picker with 998, so exporting is true, the
                        // dialog reads as exporting and the writer receives true. Save-as uses
                        // 999, so the flag is false.
                        boolean exportWithForms = requestCode == 998;
                        saveDocument(context, documentEditor, destinationUri, selectedPages, exportWithForms, callback);
                    }

                    @Override
                    public void onUriInvalid() {
                        progressFeedback.showErrorDialog(context, R.string.pspdf__document_edit_not_supported);
                    }

                    @Override
                    public void onCancel() {
                        // Nothing to do
                    }
                });
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showDefaultDocumentSaveOptions(final Context context, final PSPDFDocumentEditor documentEditor, View anchorView, final PSPDFDocumentEditorListenerCallback callback) {
        // Built from the anchor view's own context rather than the context passed in.
        final PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Save writes back to the document's current URI; save-as opens the picker with
                // 999 and completes later through the file chooser result.
                if (menuItem.getItemId() == R.id.pspdf__menu_document_editor_save) {
                    saveDocument(context, documentEditor, callback);
                } else if (menuItem.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
                    // 999 is the request code for "save as".
                    openFileChooser(context, 999);
                }
                // Returning false tells PopupMenu the click was not consumed.
                return false;
            }
        });
        popup.inflate(R.menu.pspdf__menu_document_editor_save);
        popup.show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void openFileChooser(Context context, int requestCode) {
        // The context must be an AppCompatActivity or this cast throws ClassCastException; the
        // picker's result goes to that activity under the given request code.
        final AppCompatActivity activity = (AppCompatActivity) context;
        // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE and the PDF MIME type asks the system
        // picker for a new PDF file that can be opened for writing.
        final Intent createFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        createFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        createFileIntent.setType("application/pdf");
        activity.startActivityForResult(createFileIntent, requestCode);
    }

    private void saveDocument(final Context context, final PSPDFDocumentEditor documentEditor, final PSPDFDocumentEditorListenerCallback callback) {
        // A document without a URI is skipped quietly, with no progress dialog, no write and no
        // callback.
        Uri uri = documentEditor.getDocument().getUri();
        if (uri != null) {
            // Null pages and exporting set to false mark a full save to the same URI.
            saveDocument(context, documentEditor, uri, null, false, callback);
        }
    }

    private void saveDocument(final Context context, final PSPDFDocumentEditor documentEditor, final Uri destinationUri, final HashSet<Integer> selectedPages, boolean exporting, final PSPDFDocumentEditorListenerCallback callback) {
        // Progress appears before the write starts; only the success path dismisses it.
        progressFeedback.showIndeterminateProgressDialog(context, exporting ? R.string.pspdf__exporting : R.string.pspdf__saving);

        // Options are rebuilt from the editor's current document on every save.
        final DocumentSaveOptions documentSaveOptions = documentSaveOptionsBuilder.getDocumentSaveOptions(documentEditor.getDocument());
        documentFileWriter.writeFile(context, documentEditor, documentSaveOptions, selectedPages, destinationUri, exporting, new DocumentFileWriterCallback() {
            @Override
            public void onDocumentFileWriteSuccess() {
                progressFeedback.dismiss();
                // Only success reports back; the callback receives the destination URI, which for
                // a plain save is the document's own URI.
                callback.onFileWriteComplete(destinationUri);
            }

            @Override
            public void onDocumentFileWriteError() {
                // On error the editor callback is not called; the error dialog is shown instead.
                progressFeedback.showErrorDialog(context, R.string.pspdf__document_could_not_be_saved);
            }
        });
    }

    public static class Builder {

        private DocumentSaveOptionsBuilder documentSaveOptionsBuilderParam;
        private UriValidator uriValidatorParam;
        private DocumentFileWriter documentFileWriterParam;
        private ProgressFeedback progressFeedbackParam;

        /**
         * Fills all four parameters from the object passed below, so each setter afterwards
         * overrides just one of those starting values.
         */
        public Builder() {
            cv.a defaults = new cv.a();
            setDefaultDocumentEditorListenerImpl(cv.a(cv.a(cv.a(new cv((byte) 0), defaults.a), defaults.b), defaults.c));
        }

        /**
         * Copies all four collaborators out of the given object. Calling this after single setters
         * overwrites their values.
         */
        public Builder setDefaultDocumentEditorListenerImpl(PSPDFDefaultDocumentEditorListenerInternal defaultDocumentEditorListenerImpl) {
            this.documentSaveOptionsBuilderParam = defaultDocumentEditorListenerImpl.getDocumentSaveOptionsBuilder();
            this.uriValidatorParam = defaultDocumentEditorListenerImpl.getUriValidator();
            this.documentFileWriterParam = defaultDocumentEditorListenerImpl.getDocumentFileWriter();
            this.progressFeedbackParam = defaultDocumentEditorListenerImpl.getProgressFeedback();
            return this;
        }

        public Builder setDocumentSaveOptionsBuilder(DocumentSaveOptionsBuilder documentSaveOptionsBuilderParam) {
            this.documentSaveOptionsBuilderParam = documentSaveOptionsBuilderParam;
            return this;
        }

        public Builder setUriValidator(UriValidator uriValidatorParam) {
            this.uriValidatorParam = uriValidatorParam;
            return this;
        }

        public Builder setDocumentFileWriter(DocumentFileWriter documentFileWriterParam) {
            this.documentFileWriterParam = documentFileWriterParam;
            return this;
        }

        public Builder setProgressFeedback(ProgressFeedback progressFeedbackParam) {
            this.progressFeedbackParam = progressFeedbackParam;
            return this;
        }

        /**
         * Each call builds a new listener with fresh default handlers and the Builder's current
         * collaborators, so the Builder can be reused.
         */
        public PSPDFDefaultDocumentEditorListener create() {
            return new PSPDFDefaultDocumentEditorListener()
                    .setDocumentSaveOptionsBuilder(documentSaveOptionsBuilderParam)
                    .setUriValidator(uriValidatorParam)
                    .setDocumentFileWriter(documentFileWriterParam)
                    .setProgressFeedback(progressFeedbackParam);
        }
    }

    public interface OnDoneHandler {
        /**
         * allowSaveAs receives the saveAsEnabled flag passed to onDone.
         */
        void onDone(Context context, PSPDFDocumentEditor documentEditor, View anchorView, boolean allowSaveAs, PSPDFDocumentEditorListenerCallback callback);
    }

    public interface OnFileChooserResultHandler {
        void onFileChooserResult(Context context, PSPDFDocumentEditor documentEditor, Uri uri, HashSet<Integer> pagesToExport, int requestCode, PSPDFDocumentEditorListenerCallback callback);
    }

    public interface OnExportHandler {
        void onExportPages(Context context, PSPDFDocumentEditor documentEditor, HashSet<Integer> pagesToExport, PSPDFDocumentEditorListenerCallback callback);
    }

    public interface UriValidator {
        /**
         * The default flow acts only on whichever callback method this calls; if none is called,
         * nothing follows.
         */
        void validateUri(Context context, Uri uri, UriValidatorCallback callback);
    }

    public interface UriValidatorCallback {
        void onUriValid();
        void onUriInvalid();
        void onCancel();
    }

    public interface DocumentFileWriter {
        /**
         * The boolean receives the exporting flag, which the default flow sets to true only for
         * request code 998; pagesToExport is null on a plain save.
         */
        void writeFile(Context context, PSPDFDocumentEditor documentEditor, DocumentSaveOptions documentSaveOptions, HashSet<Integer> pagesToExport, Uri uri, boolean grantWritePermissionToViewAnnotations, DocumentFileWriterCallback callback);
    }

    public interface DocumentFileWriterCallback {
        /**
         * In the default flow, success dismisses progress and reports the URI, while error shows a
         * dialog.
         */
        void onDocumentFileWriteSuccess();
        void onDocumentFileWriteError();
    }

    public interface DocumentSaveOptionsBuilder {
        DocumentSaveOptions getDocumentSaveOptions(PSPDFDocument document);
    }

    public interface ProgressFeedback {
        /**
         * resourceId is a string resource: saving or exporting for progress, and
         * could-not-be-saved or not-supported for errors in the default flow.
         */
        void showIndeterminateProgressDialog(Context context, int resourceId);
        void showErrorDialog(Context context, int resourceId);
        void dismiss();
    }
}

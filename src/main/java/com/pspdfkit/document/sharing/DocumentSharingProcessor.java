package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.framework.DocumentNames;
import com.pspdfkit.framework.FileNames;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

/**
 * Helper class for saving documents inside the {@link android.support.v4.content.FileProvider} cache so they can be shared.
 * An existing file with the same name is replaced when a document is prepared for sharing.
 */
public class DocumentSharingProcessor {
    /**
     * Both fields are fixed at construction, so every call writes into the same directory.
     */
    private final Context context;
    private final File sharedFilesCacheDir;

    /**
     * The URI of the file prepared by the last call to
     * {@link #prepareDocumentForSharing(PSPDFDocument, PSPDFProcessorTask, String)}.
     */
    private Uri shareUri;

    /**
     * Create a new instance of a {@link DocumentSharingProcessor}.
     *
     * @param context The context to resolve paths from.
     */
    public DocumentSharingProcessor(Context context) {
        // Uses the provider's own shared directory, so the URI lookup later always matches a
        // configured path.
        this(context, DocumentSharingProvider.getSharedFileDirectory(context));
    }

    /**
     * Create a new instance of a {@link DocumentSharingProcessor}.
     *
     * @param context The context to resolve paths from.
     * @param sharedFilesCacheDir The directory where the processed documents will be written to. Needs to be a path that is
     *                            configured with the {@link android.support.v4.content.FileProvider}.
     */
    public DocumentSharingProcessor(Context context, File sharedFilesCacheDir) {
        this.context = context;
        this.sharedFilesCacheDir = sharedFilesCacheDir;
    }

    /**
     * Process the given document with the provided {@link PSPDFProcessorTask} and save it to the
     * {@link android.support.v4.content.FileProvider} shared file directory so it can be shared by the user.
     *
     * @param document The document that will be shared.
     * @param processorTask The task that will be used to process the document. In case {@code null} is provided,
     *                      no processing is performed and the given document is simply written to the target file directory instead.
     * @param documentName If not empty, the processed document will be saved under the provided name. Otherwise a name
     *                     derived from the document is used.
     *
     * @return An observable emitting the processing progress. The file to share is available through {@link #getShareUri()}.
     */
    public Observable<PSPDFProcessor.ProcessorProgress> prepareDocumentForSharing(final PSPDFDocument document,
                                                                                  PSPDFProcessorTask processorTask,
                                                                                  String documentName) {
        // Create a filename for the provided document.
        String outputFileName = TextUtils.isEmpty(documentName) ? DocumentNames.getDocumentName(context, document) + ".pdf" : documentName + ".pdf";
        // The sanitized name already includes the ".pdf" extension, so the file name and the URI
        // built from it agree.
        String completeShareFileName = FileNames.sanitize(outputFileName);

        // Create shared files cache directory if it doesn't exist.
        final File sharedFileDirectory = sharedFilesCacheDir;
        // The result is ignored. The call returns false when the directory already exists, which
        // is the normal case after the first share.
        sharedFileDirectory.mkdirs();

        // Create a new file with the document name inside the file provider location.
        File sharedFile = new File(sharedFileDirectory, completeShareFileName);

        // Delete old existing share document.
        sharedFile.delete();

        // Save the shared uri.
        shareUri = DocumentSharingProvider.getUriForFile(context, sharedFile);

        // If there is a processor task provided, process the document, otherwise save a copy.
        if (processorTask != null) {
            // The processor writes straight into the file deleted above.
            return PSPDFProcessor.processDocumentAsync(processorTask, sharedFile);
        } else {
            // The save completion is mapped to one progress item with current equal to total. For
            // example, a 12-page document emits a single (12, 12) item.
            return document.saveAsync(sharedFile.getAbsolutePath()).toObservable().map(new Func1<Object, PSPDFProcessor.ProcessorProgress>() {
                @Override public PSPDFProcessor.ProcessorProgress call(Object aVoid) {
                    // Emulates the completed progress.
                    return new PSPDFProcessor.ProcessorProgress(document.getPageCount(), document.getPageCount());
                }
            });
        }
    }

    /**
     * The resulting uri of the last call to
     * {@link #prepareDocumentForSharing(PSPDFDocument, PSPDFProcessorTask, String)}
     */
    public Uri getShareUri() {
        return shareUri;
    }
}

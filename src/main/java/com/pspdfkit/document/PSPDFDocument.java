package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * This class represents PDF documents themselves. PDF documents can contain multiple pages
 * which can be also accessed using this document.
 */
public class PSPDFDocument {

    /** Shared instance of the default PageRenderConfiguration object to avoid multiple allocations. */
    private static final PageRenderConfiguration defaultRenderConfiguration = new PageRenderConfiguration.Builder().build();

    /** Reference to the internal document. */
    private final InternalDocument internalDocument;

    /**
     * Static builder method for the document, to supply the right internal document.
     * @param internalDocument The internal document instance.
     * @return The new DocumentInstance.
     */
    public static PSPDFDocument createFromInternalDocument(InternalDocument internalDocument) {
        // The only way to create an instance, because the constructor is private.
        return new PSPDFDocument(internalDocument);
    }

    /**
     * If the document is backed by a file, this will return the location of the file.
     *
     * @return A file path to the location of the document, or null if the document is not backed by a file.
     */
    @Nullable
    public Uri getUri() {
        // Only the first of possibly several sources is returned. Both a null list and an empty
        // list give null.
        final List<Uri> urisList = internalDocument.getUris();
        if (urisList != null && urisList.size() > 0) {
            return urisList.get(0);
        }

        return null;
    }

    /**
     * @return The PDF version of the opened document.
     */
    public PDFVersion getPDFVersion() {
        return internalDocument.pdfVersion;
    }

    /**
     * If the document is backed by a file, this will return the location of the file.
     *
     * @return A file path to the location of the document, or null if the document is not backed by a file.
     */
    @Nullable
    public List<Uri> getUriList() {
        return internalDocument.getUris();
    }

    /**
     * @return The page count of the document.
     */
    public int getPageCount() {
        return internalDocument.getPageCount();
    }

    /**
     * Obtains the zero-based page index from a given page label.
     *
     * @param pageLabel       The page label.
     * @param partialMatching Specifies if partial matches of the page label are accepted.
     * @return The zero-based page index from the given label.
     */
    public Integer getPageIndexForPageLabel(String pageLabel, boolean partialMatching) {
        return internalDocument.nativeDocument.getPageIndexForPageLabel(pageLabel, partialMatching);
    }

    /**
     * Obtains the page label for a given zero-based page index.
     *
     * @param pageIndex                The zero-based page index.
     * @param substituteWithPlainLabel Substitutes the page label with default page label when not found.
     * @return The page label of the given page index or null if no page label was found.
     */
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        return internalDocument.getPageLabel(pageIndex, substituteWithPlainLabel);
    }

    /**
     * Provides access to the metadata associated with the document. For a list of available metadata items,
     * see {@link PSPDFDocumentMetadata} constants e.g. {@link PSPDFDocumentMetadata#PDF_METADATA_AUTHOR}.
     *
     * @return An instance of the {@link PSPDFDocumentMetadata}.
     */
    public PSPDFDocumentMetadata getMetadata() {
        return getInternal().metadata;
    }

    /**
     * Reads document permissions.
     *
     * @return Document permissions, or an empty set if there are no permissions.
     */
    public EnumSet<DocumentPermission> getPermissions() {
        // EnumSet.clone returns a new set, so callers cannot change the document's permissions
        // through the result.
        return getInternal().permissions.clone();
    }

    /**
     * Checks if a certain operation is allowed for the document.
     *
     * @param permission The permission operation to be checked for.
     * @return True if the given operation is allowed, false otherwise.
     */
    public boolean hasPermission(DocumentPermission permission) {
        // Each call here works on its own fresh copy of the permissions.
        return getPermissions() != null && getPermissions().contains(permission);
    }

    /**
     * Fetches the text for a given page index. Note, that the returned text may not reflect
     * the document's initial state if the annotations were modified.
     *
     * @param pageIndex The zero based index of the page.
     * @return The whole text found on the page, or an empty String if none was found.
     */
    public String getPageText(int pageIndex) {
        // Valid indices form the half-open range [0, pageCount). With 5 pages, 0 to 4 pass and 5
        // throws.
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);

        return internalDocument.getPage(pageIndex).text;
    }

    /**
     * Fetches the text for a given page index. Note, that the returned text may not reflect
     * the document's initial state if the annotations were modified.
     *
     * @param pageIndex The zero based index of the page.
     * @param start     The first character to copy.
     * @param count     The number of characters to copy.
     * @return The requested text range, or an empty String if no text was found.
     */
    public String getPageText(int pageIndex, int start, int count) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        // Only the page index is checked here. start and count go to the text parser unchecked.
        return internalDocument.getPage(pageIndex).nativePage.getTextParser().textForRange(start, count);
    }

    /**
     * Fetches the text bound to the supplied rectangle for a given page index. Note, that the returned text may not reflect
     * the document's initial state if the annotations were modified.
     *
     * @param pageIndex The zero based index of the page.
     * @param rectangle The rectangle to use as text area.
     * @return The text bound by the rectangle, or an empty String if no text was found.
     */
    public String getPageText(int pageIndex, RectF rectangle) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        return internalDocument.getPage(pageIndex).nativePage.getTextParser().textBoundedByRect(rectangle);
    }

    /**
     * Returns the number of characters on the text of the given page.
     * <p>
     * This method was written mainly for convenience so that one does not have to fetch the complete text just to
     * get the text length. As an example - if you want to iterate through all the characters on a page you could
     * simply use a for loop from start to page.getTextLength() and have one method call less.
     *
     * @param pageIndex The zero based index of the page.
     * @return the Number of characters on the text of the given page.
     */
    public int getPageTextLength(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        return internalDocument.getPage(pageIndex).nativePage.getTextParser().count();
    }

    /**
     * Returns the {@link AnnotationProvider} instance used by the document.
     *
     * @return The annotation provider object.
     */
    public AnnotationProvider getAnnotationProvider() {
        return internalDocument.annotationProvider;
    }

    /**
     * Returns the {@link BookmarkProvider} instance used by the document.
     * Use the BookmarkProvider to access, add, edit or delete bookmarks.
     *
     * @return The bookmark provider object.
     */
    public BookmarkProvider getBookmarkProvider() {
        return internalDocument.bookmarkProvider;
    }


    /**
     * Returns the document outline. The outline represents a set of hierarchical elements forming a tree.
     * A single {@link OutlineElement} can have one or multiple child elements.
     * Some documents might not have an outline. In this case, this method will return an empty list.
     *
     * @return Document's outline, or an empty list if the document does not provide any outline.
     */
    @NonNull
    public List<OutlineElement> getOutline() {
        // Returns the held list directly, not a copy.
        return internalDocument.outline;
    }

    /**
     * Returns a list of rectangles, each of whom encloses one or multiple words from the characters range given in input.
     * If the character range contains multiple words, each of the words enclosed by the character range is represented by one rectangle.
     * The rectangles are in PDF coordinate space.
     * You can make the range larger by using a value of -1 for amount.
     *
     * @param pageIndex  The 0 based index of the page to get words from.
     * @param startIndex The index of the first character consider.
     * @param amount     The number of characters to consider, -1 means all characters to the end of the page.
     * @return A list of PDF rectangles that correspond to the specified character range.
     */
    @NonNull
    public List<RectF> getPageTextRects(int pageIndex, int startIndex, int amount) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);

        final NativeTextRange nativeTextRange = getInternal().getTextRange(pageIndex, startIndex, amount);
        // A missing text range gives a new empty list, so the @NonNull contract holds.
        return nativeTextRange == null ? new ArrayList<>() : nativeTextRange.getRects();
    }

    /**
     * Returns the character index in the specified page that is closer to the given coordinations.
     * The coordinates needs to be in PDF coordinate space.
     *
     * @param pageIndex The 0 based index of the page check.
     * @param x         the x coordinate in PDF coordinate space of the page.
     * @param y         the y coordinate in PDF coordinate space of the page.
     * @return the index of the character which is closer to the given coordinates.
     */
    public int getCharIndexAt(int pageIndex, float x, float y) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);

        return getInternal().getCharIndexAt(pageIndex, x, y);
    }

    /**
     * Returns the size of the given page.
     *
     * @param pageIndex Page index
     * @return Page size
     */
    public Size getPageSize(int pageIndex) {
        // The count is read once and used for both the check and the message. Index 5 on a 5-page
        // document reports "[0, 5[", meaning 5 itself is excluded.
        final int pageCount = getPageCount();
        if (pageIndex < 0 || pageIndex >= pageCount)
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "Invalid page number passed: %d. Page number has to be in the interval [0, %d[",
                    pageIndex, pageCount));
        return internalDocument.pageSizes[pageIndex];
    }

    /**
     * Requests the given boundary box of a page. If the crop box is requested but not available,
     * the media box is used instead. If no box is available, a rectangle of the page size is returned.
     *
     * @param pageIndex Page index
     * @param boxType   Page box type
     * @return Bounding box for the given page and box type.
     */
    public RectF getPageBox(int pageIndex, PDFBox boxType) {
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        // The page index is checked before the box type, so a bad index and a null box together
        // report the index.
        if (boxType == null) {
            throw new IllegalArgumentException("Page box parameter must not be null.");
        }

        PDFBox rectType = boxType;
        final InternalDocument internalDocument = this.getInternal();
        // Lookup order: the requested box first. For CROP_BOX only, MEDIA_BOX is tried next. If
        // nothing is found, the page size is used.
        RectF resultRect = internalDocument.getPage(pageIndex).getBox(rectType);
        if (resultRect == null) {
            if (rectType == PDFBox.CROP_BOX) {
                rectType = PDFBox.MEDIA_BOX;
                resultRect = internalDocument.getPage(pageIndex).getBox(rectType);
                if (resultRect != null)
                    return resultRect;
            }

            // No box available, fall back to the page size.
            Size size = internalDocument.pageSizes[pageIndex];
            // Top is the page height and bottom is 0, following PDF space where y grows upward. A
            // 612×792 page gives (0, 792, 612, 0), so RectF.height() is -792 here.
            resultRect = new RectF(0.f, size.height, size.width, 0.f);
        }
        return resultRect;
    }

    /**
     * Render the requested document page to a {@link Bitmap}.
     * <p>
     * This method renders synchronously, and therefore should not be called on the UI thread.
     *
     * @param context   Context.
     * @param pageIndex The index of the page which should be rendered.
     * @param width     The requested output width of the bitmap.
     * @param height    The requested output height of the bitmap.
     * @return The rendered document page.
     * @throws java.lang.IllegalArgumentException if pageIndex and configuration are not satisfied.
     */
    public Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height) {
        // All default renders share one configuration instance.
        return renderPageToBitmap(context, pageIndex, width, height, defaultRenderConfiguration);
    }

    /**
     * Render the requested document page to a {@link Bitmap}.
     * <p>
     * A reusable bitmap set in the configuration has to be the same size as passed width and height.
     * <p>
     * This method renders synchronously, and therefore should not be called on the UI thread.
     *
     * @param context   Context.
     * @param pageIndex The index of the page which should be rendered.
     * @param width     The requested output width of the bitmap.
     * @param height    The requested output height of the bitmap.
     * @param configuration a {@link PageRenderConfiguration} instance to apply to the generated bitmap.
     *
     * @return The rendered document page.
     * @throws java.lang.IllegalArgumentException if pageIndex and configuration are not satisfied.
     */
    public Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height, @NonNull PageRenderConfiguration configuration) {
        // An invalid index throws here, before any rendering starts.
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        try {
            // Blocks the calling thread until the one bitmap arrives. Errors come out wrapped in a
            // RuntimeException. A wrapped IllegalArgumentException is unwrapped so callers see the
            // type named in @throws.
            return renderPageToBitmapAsync(context, pageIndex, width, height, configuration).toBlocking().single();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IllegalArgumentException) {
                throw (IllegalArgumentException) e.getCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * Renders the requested document page to a {@link Bitmap} asynchronously.
     *
     * @param context   Context.
     * @param pageIndex The index of the page which should be rendered.
     * @param width     The requested output width of the bitmap.
     * @param height    The requested output height of the bitmap.
     * @return The rendered page, or an error (including possible potential exceptions) on failure.
     */
    public Observable<Bitmap> renderPageToBitmapAsync(Context context, int pageIndex, int width, int height) {
        return renderPageToBitmapAsync(context, pageIndex, width, height, defaultRenderConfiguration);
    }

    /**
     * Renders the requested document page to a {@link Bitmap} asynchronously.
     * <p>
     * A reusable bitmap set in the configuration has to be the same size as passed width and height.
     *
     * @param context   Context.
     * @param pageIndex The index of the page which should be rendered.
     * @param width     The requested output width of the bitmap.
     * @param height    The requested output height of the bitmap.
     * @param configuration a {@link PageRenderConfiguration} instance to apply to the generated bitmap.
     *
     * @return The rendered page, or an error (including possible potential exceptions) on failure.
     */
    public Observable<Bitmap> renderPageToBitmapAsync(Context context, int pageIndex, int width, int height, @NonNull PageRenderConfiguration configuration) {
        // These checks run at call time, not on subscription. Bad input therefore throws from this
        // method instead of arriving as an error on the Observable.
        if (pageIndex < 0 || pageIndex >= getPageCount())
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);

        // Requested size doesn't match reusable bitmap size.
        if (configuration.reuseBitmap != null && (configuration.reuseBitmap.getWidth() != width || configuration.reuseBitmap.getHeight() != height)) {
            throw new IllegalArgumentException("Reusable bitmap has to be the same size as passed width and height.");
        }

        // Branch order matters: region rendering wins even when caching is enabled. The cache is
        // only used for full-page renders with useCache set.
        if (configuration.renderRegion) {
            return PageRenderer.renderPageRegion(getInternal(), pageIndex, configuration.paperColor, configuration.reuseBitmap, width, height,
                    configuration.regionX, configuration.regionY, configuration.regionFullPageWidth, configuration.regionFullPageHeight,
                    configuration.invertColors, configuration.toGrayscale, null);
        } else if (!configuration.useCache) {
            // An uncached full page is rendered as a region that covers the whole bitmap. For an
            // 800×600 request that is offset (0, 0) with a full page size of 800×600.
            return PageRenderer.renderPageRegion(getInternal(), pageIndex, configuration.paperColor, configuration.reuseBitmap, width, height, 0, 0, width,
                    height, configuration.invertColors, configuration.toGrayscale, null);
        } else if (configuration.reuseBitmap != null) {
            // The size comes from the reused bitmap. The check above guarantees it equals width
            // and height.
            return PageRenderer.renderPageCached(getInternal(), pageIndex, configuration.reuseBitmap, configuration.paperColor, configuration.invertColors, configuration.toGrayscale, null);
        } else {
            return PageRenderer.renderPageCached(getInternal(), pageIndex, width, height, configuration.paperColor, configuration.invertColors, configuration.toGrayscale, null);
        }
    }

    /**
     * Saves the document to the given path, using the default save options.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @param path The path to which to save the document.
     * @throws java.io.IOException If the document could not be saved due to some error.
     */
    public void save(String path) throws IOException {
        // The default options save to the first file path the document was opened from.
        save(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @param path                The path to which to save the document.
     * @param documentSaveOptions The document save options to use for saving.
     * @throws java.io.IOException If the document could not be saved due to some error.
     */
    public void save(String path, DocumentSaveOptions documentSaveOptions) throws IOException {
        internalDocument.save(path, documentSaveOptions);
    }

    /**
     * Saves the document if it was modified, using the default save options.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @return true if the document was saved, false otherwise.
     * @throws java.io.IOException If the document could not be saved due to some error.
     */
    public boolean saveIfModified() throws IOException {
        return saveIfModified(getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document if it was modified.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @param documentSaveOptions The document save options to use for saving.
     * @return true if the document was saved, false otherwise.
     * @throws IOException If the document could not be saved due to some error.
     */
    public boolean saveIfModified(DocumentSaveOptions documentSaveOptions) throws IOException {
        return internalDocument.saveIfModified(documentSaveOptions);
    }

    /**
     * Saves the document if it was modified.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @param path The path to which to save the document.
     * @return true if the document was saved, false otherwise.
     * @throws IOException If the document could not be saved due to some error.
     */
    public boolean saveIfModified(String path) throws IOException {
        return saveIfModified(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document if it was modified.
     * <p>
     * This method is synchronous and therefore should not be called on the UI thread.
     *
     * @param path                The path to which to save the document.
     * @param documentSaveOptions The document save options to use for saving.
     * @return true if the document was saved, false otherwise.
     * @throws IOException If the document could not be saved due to some error.
     */
    public boolean saveIfModified(String path, DocumentSaveOptions documentSaveOptions) throws IOException {
        return internalDocument.saveIfModified(path, documentSaveOptions);
    }

    /**
     * Saves the document.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @param path The path to which to save the document.
     * @return A {@link Completable} which will be executed when the operation is completed.
     */
    public Completable saveAsync(String path) {
        return saveAsync(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @param path                The path to which to save the document.
     * @param documentSaveOptions The document save options to use for saving.
     * @return A {@link Completable} which will be executed when when the operation is completed,
     * or an error (including possible potential exceptions) when saving failed.
     */
    public Completable saveAsync(final String path, final DocumentSaveOptions documentSaveOptions) {
        // A null path throws immediately at call time, not when the Completable is subscribed. The
        // options are not checked here.
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        // Nothing is saved until the Completable is subscribed. The work then runs on the internal
        // document's scheduler.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                internalDocument.save(path, documentSaveOptions);
                return null;
            }
        }).subscribeOn(internalDocument.getScheduler(10));
    }

    /**
     * Saves the document only if it was modified, using the default save options.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @return A single indicating the success of the operation, or an error (including possible
     * potential exceptions) when saving failed.
     */
    public Single<Boolean> saveIfModifiedAsync() {
        return saveIfModifiedAsync(getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document only if it was modified.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @param documentSaveOptions The document save options to use for saving.
     * @return A single indicating the success of the operation, returns false if there wasn't any pending
     * changes to be saved, true if the changes were successfully saved.
     */
    public Single<Boolean> saveIfModifiedAsync(final DocumentSaveOptions documentSaveOptions) {
        // The save runs on the internal document's scheduler, and only after the Single is
        // subscribed.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internalDocument.saveIfModified(documentSaveOptions);
            }
        }).subscribeOn(internalDocument.getScheduler(10));
    }

    /**
     * Saves the document only if it was modified.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @param path The path to which to save the document.
     * @return A single indicating the success of the operation, or an error (including possible
     * potential exceptions) when saving failed.
     */
    public Single<Boolean> saveIfModifiedAsync(String path) {
        return saveIfModifiedAsync(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the document only if it was modified.
     * <p>
     * This method will always be executed in a background thread.
     *
     * @param path                The path to which to save the document.
     * @param documentSaveOptions The document save options to use for saving.
     * @return A single indicating the success of the operation, or an error (including possible
     * potential exceptions) when saving failed.
     */
    public Single<Boolean> saveIfModifiedAsync(final String path, final DocumentSaveOptions documentSaveOptions) {
        // A null path throws at call time, before the Single exists.
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internalDocument.saveIfModified(path, documentSaveOptions);
            };
        }).subscribeOn(internalDocument.getScheduler(10));
    }

    /**
     * Returns if the document's annotations were modified and not yet saved.
     *
     * @return true if the document was modified, false otherwise
     */
    public boolean wasModified() {
        // Reports only the annotation provider's dirty state.
        return getAnnotationProvider().isDirty();
    }

    /**
     * Gets the default settings for saving the document to the path the document was opened from.
     *
     * @return The default document save settings.
     */
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        InternalDocument internalDocument = this.internalDocument;
        // The output path is null when there are no file paths. Appending requires either a file
        // source or exactly one data provider that is writable and supports appending, and in both
        // cases no append restriction. Two providers always give false.
        final String outputFilePath = internalDocument.filePaths != null && !internalDocument.filePaths.isEmpty()
                ? internalDocument.filePaths.get(0) : null;
        // Encoding is limited to runtime document changes only if the document source allows appending.
        boolean limitEncodingToRuntimeDocumentChanges = (internalDocument.fileSource != null ||
                (internalDocument.dataProviders != null && internalDocument.dataProviders.size() == 1 &&
                        internalDocument.dataProviders.get(0) instanceof WritableDataProvider &&
                        ((WritableDataProvider) internalDocument.dataProviders.get(0)).supportsAppending())) &&
                internalDocument.getAppendRestriction() == null;
        // Saving keeps the document's current PDF version by default.
        NativePDFVersion outputNativePdfVersion = internalDocument.nativeDocument.getCurrentPdfVersion();

        // Permissions are cloned, so changing the options does not change the document's
        // permission set.
        return new DocumentSaveOptions(outputFilePath, internalDocument.permissions.clone(),
                limitEncodingToRuntimeDocumentChanges, Converters.nativePdfVersionToPdfVersion(outputNativePdfVersion));
    }

    /**
     * Returns this documents title.
     *
     * @return Title of the document, or NULL.
     */
    @Nullable
    public String getTitle() {
        // If the document has a title set, we prefer the metadata title.
        return !TextUtils.isEmpty(getMetadata().getTitle()) ? getMetadata().getTitle() :
                (!TextUtils.isEmpty(getInternal().fallbackTitle) ? getInternal().fallbackTitle : null);
    }

    /**
     * Constructs a document with the given internal document.
     */
    private PSPDFDocument(InternalDocument internalDocument) {
        // The internal document is stored without a null check.
        this.internalDocument = internalDocument;
    }

    /**
     * Provides access to the internal document instance.
     *
     * @return The internal Document instance.
     */
    public InternalDocument getInternal() {
        return internalDocument;
    }

    /**
     * Gets the UID of the document.
     *
     * @return The UID of the document.
     */
    public String getUid() {
        return internalDocument.uid;
    }
}

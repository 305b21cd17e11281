/*
 * Stand-in for the PDF renderer SDK (not served): an opened PDF document. The stand-in reads the
 * file's version, page count, page sizes and Info dictionary from its bytes (PdfFileReader); it
 * has no text, annotations, outline or rendering.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PDFBox;
import com.pspdfkit.document.PDFVersion;
import com.pspdfkit.document.PSPDFDocumentMetadata;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeTextRange;
import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class InternalDocument {

    public final PDFVersion pdfVersion;
    public final NativeDocument nativeDocument;
    public final PSPDFDocumentMetadata metadata;
    /**
     * Every permission is always granted; the SDK takes the permissions from the document itself.
     */
    public final EnumSet<DocumentPermission> permissions = EnumSet.allOf(DocumentPermission.class);
    public final AnnotationProvider annotationProvider = new AnnotationProvider();
    public final BookmarkProvider bookmarkProvider = new BookmarkProvider();
    public final List<OutlineElement> outline = Collections.emptyList();
    public final List<OutlineElement> outlineElements = outline;
    public final Size[] pageSizes;
    public final List<String> filePaths = new ArrayList<>();
    /** Set for documents opened from a data provider; the stand-in opens URIs only. */
    public final DataProvider fileSource = null;
    public final List<DataProvider> dataProviders = Collections.emptyList();
    public final String fallbackTitle;
    public final String uid;

    private final List<Uri> uris;
    private final byte[] bytes;

    private InternalDocument(Uri uri, byte[] bytes) throws IOException {
        PdfFileReader reader = new PdfFileReader(bytes);
        this.uris = Collections.singletonList(uri);
        this.bytes = bytes;
        if ("file".equals(uri.getScheme())) {
            filePaths.add(uri.getPath());
        }
        nativeDocument = new NativeDocument(new NativePDFVersion(reader.majorVersion, reader.minorVersion), reader.pageCount);
        PDFVersion version;
        try {
            version = com.pspdfkit.framework.jni.Converters.nativePdfVersionToPdfVersion(nativeDocument.getCurrentPdfVersion());
        } catch (IllegalArgumentException | AssertionError e) {
            version = PDFVersion.PDF_1_7;
        }
        pdfVersion = version;
        metadata = PSPDFDocumentMetadata.create(reader.info);
        pageSizes = new Size[reader.pageCount];
        for (int i = 0; i < reader.pageCount; i++) {
            pageSizes[i] = new Size(reader.pageSizes[i][0], reader.pageSizes[i][1]);
        }
        fallbackTitle = uri.getLastPathSegment();
        uid = HashUtils2.computeHash(bytes);
    }

    /** Reads the whole document behind uri (a file or content URI). */
    public static InternalDocument open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new InternalDocument(uri, out.toByteArray());
        } finally {
            in.close();
        }
    }

    public List<Uri> getUris() {
        return uris;
    }

    public int getPageCount() {
        return pageSizes.length;
    }

    /** Plain labels: page index 0 is "1". */
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
    }

    public Page getPage(int pageIndex) {
        return new Page(pageSizes[pageIndex]);
    }

    public NativeTextRange getTextRange(int pageIndex, int startIndex, int amount) {
        return new NativeTextRange(new ArrayList<RectF>());
    }

    /**
     * Always -1, so no point on a page ever hits a character; the SDK finds the character under a
     * point from the page text.
     */
    public int getCharIndexAt(int pageIndex, float x, float y) {
        return -1;
    }

    /** The stand-in changes nothing, so saving writes the document's bytes as they were read. */
    public void save(String path, DocumentSaveOptions options) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Never writes and always returns false, unlike the SDK, which saves pending annotation
     * changes when there are any.
     */
    public boolean saveIfModified(DocumentSaveOptions options) throws IOException {
        return false;
    }

    public boolean saveIfModified(String path, DocumentSaveOptions options) throws IOException {
        return false;
    }

    public Scheduler getScheduler(int priority) {
        return Schedulers.io();
    }

    /** Why appending to the file is not allowed; null when it is. */
    public String getAppendRestriction() {
        return null;
    }

    public static class NativeDocument {
        private final NativePDFVersion version;
        private final int pageCount;

        NativeDocument(NativePDFVersion version, int pageCount) {
            this.version = version;
            this.pageCount = pageCount;
        }

        public NativePDFVersion getCurrentPdfVersion() {
            return version;
        }

        /** Plain labels: "1" is page index 0; null when the label names no page. */
        public Integer getPageIndexForPageLabel(String pageLabel, boolean partialMatching) {
            try {
                int index = Integer.parseInt(pageLabel.trim()) - 1;
                return index >= 0 && index < pageCount ? index : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class Page {
        /** The page text; the stand-in extracts none. */
        public final String text = "";
        public final NativePage nativePage = new NativePage();
        private final Size size;

        Page(Size size) {
            this.size = size;
        }

        /** The media box; the crop box is not read, so it is null and callers fall back. */
        public RectF getBox(PDFBox box) {
            return box == PDFBox.MEDIA_BOX ? new RectF(0f, size.height, size.width, 0f) : null;
        }
    }

    public static class NativePage {
        public TextParser getTextParser() {
            return new TextParser();
        }
    }

    /**
     * Always gives empty text and a count of zero, whatever range or rectangle is asked for; the
     * SDK's parser returns the page's real text.
     */
    public static class TextParser {
        public String textForRange(int start, int count) {
            return "";
        }

        public String textBoundedByRect(RectF rect) {
            return "";
        }

        public int count() {
            return 0;
        }
    }
}

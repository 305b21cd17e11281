/*
 * Checks that FileViewer picks the viewer activity from the document it is given. An image/png
 * file starts ImageViewer, and a PDF file starts PDFViewer, which once set up shows the page
 * overlay for page 1 of 3 and the title from the file's Info dictionary. Each case writes the
 * content into the document's file, starts the viewer, and inspects the activity intent that
 * Robolectric recorded.
 */
package com.atlassian.fileviewerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.atlassian.fileviewerlibrary.activity.ImageViewer;
import com.atlassian.fileviewerlibrary.activity.PDFViewer;
import com.pspdfkit.ui.PSPDFFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileViewerTest {

    /** Three pages and an Info dictionary, in the plain layout of a PDF file. */
    private static final String PDF = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 595 842] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "6 0 obj << /Title (Quarterly report \\(draft\\)) /Author (R. Vik) >> endobj\n"
            + "trailer << /Size 7 /Root 1 0 R /Info 6 0 R >>\n"
            + "%%EOF\n";

    /**
     * A set-up plain Activity builds the documents and launches the viewers, and its shadow
     * records every intent it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent start(String filename, String mimeType, String content) throws IOException {
        FileViewerDocument document = new FileViewerDocument.Builder(activity, filename, filename)
                .setMimeType(mimeType)
                .build();
        write(document.getFile(), content);
        new FileViewer.Builder(activity, new FrameLayout(activity), document)
                .setPSPDFKitLicenseKey("license")
                .build()
                .start();
        // This returns the intent of the activity the viewer started, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anImageOpensInTheImageViewer() throws IOException {
        // The content is not a valid image, yet ImageViewer is expected, so the choice of viewer
        // here does not depend on the bytes.
        Intent started = start("photo.png", "image/png", "not really a png");

        assertEquals(ImageViewer.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aPdfOpensInThePdfViewerWithThePagesAndTitleOfTheFile() throws IOException {
        Intent started = start("report.pdf", "application/pdf", PDF);
        assertEquals(PDFViewer.class.getName(), started.getComponent().getClassName());

        // This launches PDFViewer with the recorded intent, as the system would.
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, started).setup().get();

        TextView pageOverlay = (TextView) viewer.findViewById(R.id.pdf_page_overlay);
        // The file declares /Count 3, so the overlay should show the first of three pages.
        assertEquals(viewer.getString(R.string.n_of_n, 1, 3), pageOverlay.getText().toString());
        PSPDFFragment fragment = (PSPDFFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.pdf_reader);
        // The Java literal writes \( and \) into the file, and these PDF string escapes read back
        // as plain parentheses.
        assertEquals("Quarterly report (draft)", fragment.getDocument().getMetadata().getTitle());
    }

    private static void write(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // ISO-8859-1 writes each char of the ASCII text as one byte.
            out.write(content.getBytes(Charset.forName("ISO-8859-1")));
        } finally {
            out.close();
        }
    }
}

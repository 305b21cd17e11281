/*
 * Activity that shows a PDF with PSPDFKit, initialized with a license key taken from the intent.
 * It sets up a toolbar whose navigation closes the activity, then places a document fragment and a
 * thumbnail bar. setupFragment resolves the original and converted file names against FileHelper's
 * folders and opens the converted file when present. A DocumentListener hands the loaded document
 * to the thumbnail bar and passes it each page change.
 */
package com.atlassian.fileviewerlibrary.viewers;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.atlassian.fileviewerlibrary.FileViewerActivity;
import com.atlassian.fileviewerlibrary.FileViewerStyles;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.helper.FileHelper;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFKitConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PSPDFKitFragment;
import com.pspdfkit.ui.PSPDFKitThumbnailBar;

import java.io.File;

public class PDFViewer extends FileViewerActivity {
    public static final String EXTRA_TITLE = "com.doctape.android.viewers.EXTRA_TITLE";
    public static final String EXTRA_PATH = "com.doctape.android.viewers.EXTRA_PATH";
    public static final String EXTRA_STYLES = "styles";
    public static final String EXTRA_PSPDF_LICENSE_KEY = "pspdfLicenseKey";

    private FileViewerStyles mStyles;
    private static final String LOG_TAG = "PDFViewer";

    private Toolbar mToolbar;
    private PSPDFKitFragment mFragment;
    private PSPDFKitThumbnailBar mThumbnailBar;

    private String mPSPDFKitLicenseKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_viewer);

        mPSPDFKitLicenseKey = getIntent().getStringExtra(EXTRA_PSPDF_LICENSE_KEY);

        // An initialization failure is only logged, and onCreate goes on to build the toolbar and
        // fragment.
        try {
            PSPDFKit.initialize(this, mPSPDFKitLicenseKey);
        } catch (PSPDFKitInitializationFailedException e) {
            Log.e(LOG_TAG, "Current device is not compatible with PSPDFKit!");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mThumbnailBar = (PSPDFKitThumbnailBar) findViewById(R.id.thumbnailBar);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupFragment(savedInstanceState);
    }

    /**
     * Builds a fresh configuration with horizontal paging on each call, so the fragment and the
     * thumbnail bar get matching settings.
     */
    private PSPDFKitConfiguration getPSPDFKitConfiguration() {
        return new PSPDFKitConfiguration.Builder(mPSPDFKitLicenseKey)
                .scrollDirection(PageScrollDirection.HORIZONTAL)
                .build();
    }

    private void setupFragment(Bundle savedInstanceState) {
        String filePath = null;

        FileHelper fileHelper = new FileHelper(getBaseContext());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These keys are the same literals as MediaPlayer's EXTRA_ORIGINAL_FILE and
            // EXTRA_CONVERTED_FILE, and the names are resolved against the same folders.
            String orgFile = bundle.getString("originalFile");
            String conFile = bundle.getString("convertedFile");
            mStyles = bundle.getParcelable(EXTRA_STYLES);
            if (orgFile != null) {
                _originalFile = new File(fileHelper.getOriginalFileDirectory(), orgFile);
            }
            if (conFile != null) {
                _convertedFile = new File(fileHelper.getConvertedFileDirectory(), conFile);
            }
        }

        applyStyles(mStyles);
        // The fragment is created only on a first launch that carries EXTRA_PATH. The value of
        // EXTRA_PATH only feeds the fallback title; the document URI comes from the converted file
        // or else the original.
        if (savedInstanceState == null && getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_PATH)) {
                filePath = getIntent().getStringExtra(EXTRA_PATH);

                Uri uri = null;
                if (_convertedFile != null)
                    uri = Uri.fromFile(_convertedFile);
                else
                    uri = Uri.fromFile(_originalFile);

                mFragment = PSPDFKitFragment.newInstance(uri, getPSPDFKitConfiguration());
            }

            // An explicit EXTRA_TITLE wins. Otherwise the title is the last path segment of
            // EXTRA_PATH, for example "/docs/plan.pdf" gives "plan.pdf".
            if (getIntent().hasExtra(EXTRA_TITLE)) {
                String title = getIntent().getStringExtra(EXTRA_TITLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(title);
                }
            } else if (getSupportActionBar() != null) {
                if (filePath != null)
                    getSupportActionBar().setTitle(new File(filePath).getName());
            }
        }

        mFragment.setDocumentListener(new DocumentListener() {
            @Override
            public void onDocumentLoaded(PSPDFDocument pspdfDocument) {
                // The thumbnail bar is bound only once the document has loaded, and it is tied to
                // the fragment through the fragment's event bus.
                mThumbnailBar.setDocument(pspdfDocument, getPSPDFKitConfiguration(), mFragment.getEventBus());
            }

            @Override
            public void onDocumentLoadFailed(Throwable throwable) {

            }

            @Override
            public boolean onPageClick(PSPDFDocument pspdfDocument, int i, MotionEvent motionEvent, PointF pointF, Annotation annotation) {
                return false;
            }

            @Override
            public void onPageChanged(PSPDFDocument pspdfDocument, int page) {
                // Keeps the highlighted thumbnail in step with the page shown in the fragment.
                mThumbnailBar.setCurrentPage(page);
            }
        });

        // replace swaps out any fragment already held in frag_reader.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_reader, mFragment).commit();
    }

    private void applyStyles(FileViewerStyles styles) {
        if (styles == null)
            FileViewerStyles.defaultStyles();
    }
}

/*
 * Hosts a PDF reader fragment alongside a thumbnail bar, an inline search view in the toolbar and
 * a fading page-number label. onCreate builds the views and fragment and registers listeners,
 * which onDestroy later unregisters and releases. Once the fragment reports the document loaded,
 * the thumbnail bar and search view receive it and share the fragment's event bus. Search
 * callbacks feed the result highlighter, which draws on the fragment. Page taps slide the bars in
 * or out, and page changes from either the fragment or the thumbnail bar keep the reader and the
 * page label in step.
 */
package com.atlassian.fileviewerlibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.atlassian.fileviewerlibrary.R;
import com.atlassian.fileviewerlibrary.util.IntentUtils;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.framework.bh;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFThumbnailBar;
import com.pspdfkit.ui.search.PSPDFSearchResultHighlighter;
import com.pspdfkit.ui.search.PSPDFSearchView;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;

import java.util.ArrayList;
import java.util.List;

public class PDFViewer extends BaseActivity
        implements DocumentListener, OnVisibilityChangedListener,
        PSPDFThumbnailBar.OnPageChangedListener, PSPDFSearchView.Listener {

    /**
     * The intent extra holding the license key; every configuration built by
     * getPSPDFKitConfiguration passes its value, which stays null if the extra is absent.
     */
    public static final String EXTRA_PSPDF_LICENSE_KEY = "com.atlassian.fileviewer.pdfviewer.license";

    private static final String TAG = PDFViewer.class.getSimpleName();

    private PSPDFFragment fragment;
    private PSPDFSearchViewInline searchView;
    private PSPDFThumbnailBar thumbnailBar;
    private TextView pageNumberOverlay;

    private String psPDFKitLicenseKey;

    private ActionBar actionBar;

    /**
     * False while the thumbnail bar and page label are on screen; only toggleSystemBars flips it.
     */
    private boolean hiddenSystemBars = false;
    /**
     * Registered as a drawable provider on the fragment so that results handed to it by the search
     * callbacks are painted on the pages.
     */
    private PSPDFSearchResultHighlighter searchResultHighlighter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Sawyer.d(TAG, "Launching PDFViewer");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_viewer);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key must be read before lines below call getPSPDFKitConfiguration, since each
            // configuration is built from it.
            psPDFKitLicenseKey = extras.getString(EXTRA_PSPDF_LICENSE_KEY);
        }

        searchView = new PSPDFSearchViewInline(this);
        searchView.setSearchViewListener(this);
        searchView.addOnVisibilityChangedListener(this);

        // Set up toolbar
        actionBar = configureToolbar(R.id.viewer_toolbar);
        // The search view sits in the toolbar as its custom view, but stays out of sight until
        // onShow turns custom display on.
        actionBar.setCustomView(searchView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setTitle(document.getViewerTitle());

        searchResultHighlighter = new PSPDFSearchResultHighlighter(getPSPDFKitConfiguration());

        thumbnailBar = (PSPDFThumbnailBar) findViewById(R.id.pdf_thumbnail_bar);
        thumbnailBar.setThemeConfiguration(getThumbnailBarThemeConfiguration());
        thumbnailBar.setOnPageChangedListener(this);

        pageNumberOverlay = (TextView) findViewById(R.id.pdf_page_overlay);

        // A recreated activity reuses the fragment restored into pdf_reader, keeping its state.
        // Only when none exists is a fresh fragment created and placed there.
        fragment = (PSPDFFragment) getSupportFragmentManager().findFragmentById(R.id.pdf_reader);
        if (fragment == null) {
            // Initiate the fragment when it doesn't exist
            fragment = PSPDFFragment.newInstance(document.getLocalContentUri(), getPSPDFKitConfiguration());
            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.pdf_reader, fragment)
                                       .commit();
        }
        // These run for both a reused and a fresh fragment, and onDestroy undoes each of them, so
        // every creation registers exactly once.
        fragment.registerDocumentListener(this);
        fragment.registerDocumentListener(thumbnailBar);
        fragment.registerDrawableProvider(searchResultHighlighter);
    }

    /**
     * Executes all pending fragment transactions before the activity stops.
     */
    @Override
    protected void onStop() {
        getSupportFragmentManager().executePendingTransactions();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            Sawyer.d(TAG, "Releasing Fragment");
            fragment.unregisterDocumentListener(this);
            fragment.unregisterDocumentListener(thumbnailBar);
            fragment.unregisterDrawableProvider(searchResultHighlighter);

            // Selected annotations are cleared before the fragment reference is dropped.
            fragment.clearSelectedAnnotations();
            fragment = null;
        }

        if (searchView != null) {
            Sawyer.d(TAG, "Releasing SearchView");
            searchView.setSearchViewListener(null);
            searchView.removeOnVisibilityChangedListener(this);
            searchView.removeAllViews();
            searchView.clearDocument();
            searchView.clearAnimation();
            searchView.clearOnVisibilityChangedListeners();
            searchView = null;
        }

        if (thumbnailBar != null) {
            Sawyer.d(TAG, "Releasing ThumbnailBar");
            thumbnailBar.setOnPageChangedListener(null);
            thumbnailBar.removeAllViews();
            thumbnailBar.clearDocument();
            thumbnailBar.clearAnimation();
            thumbnailBar.clearDisappearingChildren();
            thumbnailBar = null;
        }

        if (searchResultHighlighter != null) {
            Sawyer.d(TAG, "Releasing SearchResultHighlighter");
            searchResultHighlighter.clearSearchResults();
            searchResultHighlighter = null;
        }

        super.onDestroy();
    }

    /**
     * Page is zero-based, so page 0 of a 12-page document shows the n_of_n text built from 1 and
     * 12. Nothing happens until the fragment has a document. Cancelling first lets quick page
     * changes restart the fade-in instead of stacking animations.
     */
    private void showPageNumberOverlay(final int page) {
        if (pageNumberOverlay != null && fragment.getDocument() != null) {
            final String contentDescription = getString(R.string.n_of_n, page + 1, fragment.getDocument().getPageCount());
            pageNumberOverlay.setText(contentDescription);

            pageNumberOverlay.animate().cancel();
            pageNumberOverlay.animate().alpha(1f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    // Setting the listener to null keeps the fade-out from calling this adapter
                    // again when it ends, which would queue yet another fade-out; the label stays
                    // visible for 1500 ms before fading.
                    pageNumberOverlay.animate().alpha(0f).setStartDelay(1500).setListener(null);
                    animation.removeListener(this);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;

        if (item.getItemId() == R.id.action_search) {
            // Showing the search view fires onShow, which swaps the toolbar's title and home
            // button for the search field.
            searchView.show();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // The search item is forced visible each time the menu is prepared.
        menu.findItem(R.id.action_search).setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A new configuration is built on every call, with horizontal page scrolling, the license key
     * and the document colours; onCreate and onDocumentLoaded each call it twice.
     */
    private PSPDFConfiguration getPSPDFKitConfiguration() {
        return new PSPDFConfiguration.Builder(psPDFKitLicenseKey)
                .scrollDirection(PageScrollDirection.HORIZONTAL)
                .documentThemeConfiguration(getDocumentThemeConfiguration())
                .build();
    }

    private ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration() {
        return new ThumbnailBarThemeConfiguration.Builder(this)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .build();
    }

    private DocumentThemeConfiguration getDocumentThemeConfiguration() {
        return new DocumentThemeConfiguration.Builder(this)
                .searchResultBackgroundColor(ContextCompat.getColor(this, R.color.adg_secondary_cyan))
                .searchResultBorderColor(ContextCompat.getColor(this, R.color.adg_primary_blue))
                .backgroundColor(ContextCompat.getColor(this, R.color.adg_primary_light_gray))
                .build();
    }

    /**
     * Hiding slides the thumbnail bar and page label down by their own heights, so a 120 px bar
     * animates from 0 to 120. Showing animates from wherever each view currently sits back to 0,
     * so showing partway through a hide starts from the current position. The animations and the
     * show flag go to toggleActionBarVisibility.
     */
    private void toggleSystemBars() {

        final ArrayList<ObjectAnimator> animations = new ArrayList<ObjectAnimator>();

        final boolean show;

        if (hiddenSystemBars) {
            hiddenSystemBars = false;
            show = true;

            animations.add(ObjectAnimator.ofFloat(thumbnailBar, "translationY",
                    thumbnailBar.getTranslationY(), 0f));
            animations.add(ObjectAnimator.ofFloat(pageNumberOverlay, "translationY",
                    pageNumberOverlay.getTranslationY(), 0f));
        } else {
            hiddenSystemBars = true;
            show = false;

            animations.add(ObjectAnimator.ofFloat(thumbnailBar, "translationY", 0f, thumbnailBar.getHeight()));
            animations.add(ObjectAnimator.ofFloat(pageNumberOverlay, "translationY", 0f,
                    pageNumberOverlay.getHeight()));
        }

        toggleActionBarVisibility(show, animations, null);

        if (show) {
            // On show, the current page number briefly flashes up.
            showPageNumberOverlay(fragment.getPage());
        }

    }

    @Override
    public void onSearchStarted(final String searchTerm) {
        Sawyer.d(TAG, "Starting search for: %s", searchTerm);
    }

    @Override
    public void onMoreSearchResults(final List<PSPDFSearchResult> searchResults) {
        // Each batch replaces whatever the highlighter held before.
        searchResultHighlighter.setSearchResults(searchResults);
    }

    @Override
    public void onSearchCompleted() {
        // The full list is read back from the search view; when it is null or empty, the
        // highlighter is left as it was.
        final List<PSPDFSearchResult> hits = searchView.getSearchResults();
        if (hits != null && !hits.isEmpty()) {
            Sawyer.d(TAG, "Highlighting Search results");
            searchResultHighlighter.setSearchResults(hits);
        } else {
            Sawyer.d(TAG, "No Search results");
        }
    }

    @Override
    public void onSearchCleared() {
        searchResultHighlighter.clearSearchResults();
    }

    @Override
    public void onSearchError(final Throwable error) {
        // Ignored
    }

    @Override
    public void onSearchResultSelected(final PSPDFSearchResult searchResult) {
        // A null result is still passed on, so the selection is cleared. Only a non-null result
        // scrolls the fragment, over 200 ms, to the result's rectangles on its page.
        searchResultHighlighter.setSelectedSearchResult(searchResult);

        if (searchResult != null) {
            fragment.scrollTo(bh.a(searchResult.textBlock.pageRects),
                    searchResult.pageNumber, 200, false);
        }
    }

    //region DocumentListener
    @Override
    public void onDocumentLoaded(final PSPDFDocument pspdfDocument) {
        // The document only reaches the thumbnail bar and search view here, after loading
        // succeeds; until then neither has anything to show or search.
        thumbnailBar.setDocument(pspdfDocument, getPSPDFKitConfiguration(), fragment.getEventBus());
        searchView.setDocument(pspdfDocument, getPSPDFKitConfiguration(), fragment.getEventBus());

        showPageNumberOverlay(fragment.getPage());
    }

    @Override
    public void onDocumentLoadFailed(final Throwable throwable) {
        // The error broadcast carries this viewer's instance id so the listener can tell which
        // viewer failed, and then the activity closes.
        IntentUtils.sendErrorBroadcast(this, instanceId, FileViewerError.VIEW_ERROR);
        finish();
    }

    @Override
    public boolean onDocumentSave(final PSPDFDocument pspdfDocument, final DocumentSaveOptions documentSaveOptions) {
        return false;
    }

    @Override
    public void onDocumentSaved(final PSPDFDocument pspdfDocument) {
        // Ignored
    }

    @Override
    public void onDocumentSaveFailed(final Throwable throwable) {
        // Ignored
    }

    @Override
    public boolean onPageClick(final PSPDFDocument pspdfDocument, final int i, final MotionEvent motionEvent,
            final PointF pointF, final Annotation annotation) {
        // Only taps that do not land on an annotation toggle the bars; returning false leaves the
        // event unconsumed.
        if (annotation == null) {
            toggleSystemBars();
        }
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onPageChanged(final PSPDFDocument pspdfDocument, final int page) {
        showPageNumberOverlay(page);
    }

    @Override
    public void onDocumentZoomed(final PSPDFDocument pspdfDocument, final int page, final float scale) {
        // Ignored
    }
    //endregion

    //region OnPageChangedListener
    @Override
    public void onPageChanged(final PSPDFThumbnailBar thumbnailBar, final int page) {
        // A page picked in the thumbnail bar moves the reader fragment to it.
        fragment.setPage(page);
    }
    //endregion

    //region OnVisibilityChangedListener
    @Override
    public void onShow(final View view) {
        // Only the search view's visibility matters here: it hides the title and home button and
        // shows the custom search field, and onHide restores them in the opposite way.
        if (view instanceof PSPDFSearchViewInline && actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            hideActionBarIcons();
        }
    }

    @Override
    public void onHide(final View view) {
        if (view instanceof PSPDFSearchViewInline && actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            showActionBarIcons();
        }
    }
    //endregion

}

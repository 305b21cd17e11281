package com.pspdfkit.configuration.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.framework.ScreenUtils;
import com.pspdfkit.framework.FloatRangeClamp;
import com.pspdfkit.ui.PSPDFActivity;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;

/**
 * This configuration holds additional parameters to configure the UI of {@link PSPDFActivity}
 * or descendants thereof, in addition to the parameters contained in {@link PSPDFConfiguration}.
 * Use the provided {@link PSPDFActivityConfiguration.Builder} class for easy construction.
 */
public abstract class PSPDFActivityConfiguration implements Parcelable {
    public static final int SEARCH_INLINE = 1;
    public static final int SEARCH_MODULAR = 2;

    /**
     * The possible types of search UI that can be presented to the user.
     * <ul>
     * <li>{@link PSPDFActivityConfiguration#SEARCH_INLINE}: inline search UI</li>
     * <li>{@link PSPDFActivityConfiguration#SEARCH_MODULAR}: modular search UI</li>
     * </ul>
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_INLINE, SEARCH_MODULAR})
    public @interface SearchType {
    }

    /** @returns Configuration of the PSPDFKit view used in this activity. */
    @NonNull
    public abstract PSPDFConfiguration getConfiguration();

    /** @returns Custom PSPDFActivity subclass that should be used. If not set, no custom activity will be used. */
    @Nullable
    public abstract String getActivityClass();

    /** @returns Extras that should be sent to the activity. */
    @Nullable
    public abstract Bundle getActivityExtras();

    /** @returns Custom title for the activity. */
    @Nullable
    public abstract String getActivityTitle();

    /** @returns The layout used for the PSPDFActivity View. */
    @LayoutRes
    public abstract int getLayout();

    /** @returns True if immersive mode should be used, false otherwise. */
    public abstract boolean isImmersiveMode();

    /** @returns True if page numbers should be shown, false otherwise. */
    public abstract boolean isShowPageNumberOverlay();

    /** @returns True if page labels should be shown, false otherwise. */
    public abstract boolean isShowPageLabels();

    /** @returns True if the thumbnail bar is used, false otherwise. */
    public abstract boolean isThumbnailBarEnabled();

    /** @returns True if the thumbnail grid is used, false otherwise. */
    public abstract boolean isThumbnailGridEnabled();

    /** @returns True if the document editor is used, false otherwise. */
    public abstract boolean isDocumentEditorEnabled();

    /** @returns True if search option is shown in activity. */
    public abstract boolean isSearchEnabled();

    /** @returns Type of search UI that should be used. */
    @SearchType
    public abstract int getSearchType();

    /** @returns True if printing functionality is available, false otherwise. */
    public abstract boolean isPrintingEnabled();

    /** @returns {@link HUDViewMode} used for this activity. */
    @NonNull
    public abstract HUDViewMode getHudViewMode();

    /** @returns True if annotation list view is shown in activity. */
    public abstract boolean isAnnotationListEnabled();

    /** @returns Set of all {@link AnnotationType} annotations that are listed in the annotation list view. */
    @NonNull
    public abstract EnumSet<AnnotationType> getListedAnnotationTypes();

    /** @returns True if document outline view is shown in activity. */
    public abstract boolean isOutlineEnabled();

    /** @returns True if bookmark list is shown in activity. */
    public abstract boolean isBookmarkListEnabled();

    /** @returns True if bookmark editing is enabled in the bookmark list. */
    public abstract boolean isBookmarkEditingEnabled();

    /** @returns True if sharing is enabled. */
    public abstract boolean isShareEnabled();

    /** @returns Initial page of the document. */
    public abstract int page();

    /** @returns Configuration of the SearchView. */
    @Nullable
    public abstract SearchConfiguration getSearchConfiguration();

    /** @returns Configuration of the Action Bar Icons theme. */
    @Nullable
    public abstract ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration();

    /** @returns Configuration of the InlineSearchView theme. */
    @Nullable
    public abstract InlineSearchThemeConfiguration getInlineSearchThemeConfiguration();

    /** @returns Configuration of the ModularSearch Fragment theme. */
    @Nullable
    public abstract ModularSearchThemeConfiguration getModularSearchThemeConfiguration();

    /** @returns Configuration of the Outline screen theme. */
    @Nullable
    public abstract OutlineThemeConfiguration getOutlineThemeConfiguration();

    /** @returns Configuration of the Thumbnail Bar theme. */
    @Nullable
    public abstract ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration();

    /** @returns Configuration of the Thumbnail Grid theme. */
    @Nullable
    public abstract ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration();

    /**
     * Contains all parameters to configure a {@link PSPDFActivity}.
     */
    public static class Builder {
        /**
         * The license is used only to seed PSPDFConfiguration.Builder in build(). Because it is
         * final, every configuration from one builder carries the same license.
         */
        private final String license;

        private String activityClass;
        private Bundle activityExtras;
        private String activityTitle;
        /**
         * Defaults are 1.0 and 15.0. Only maxZoomScale is kept within 1 to 20 by its setter.
         */
        private float startZoomScale, maxZoomScale;
        private boolean zoomOutBounce;
        private boolean textSelectionEnabled;
        private SearchConfiguration searchConfiguration;
        private InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
        private ModularSearchThemeConfiguration modularSearchThemeConfiguration;
        private OutlineThemeConfiguration outlineThemeConfiguration;
        private ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
        private ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;
        private ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
        private DocumentThemeConfiguration documentThemeConfiguration;
        private PageScrollDirection scrollDirection;
        private PageScrollMode scrollMode;
        private PageFitMode fitMode;
        private int backgroundColor;
        /**
         * Boxed, so loadingProgressDrawable(null) can store null. The default comes from
         * PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE.
         */
        private Integer loadingProgressDrawable;
        /**
         * Both cache sizes are in bytes. diskCacheSize defaults to 0, and memoryCacheSize to a
         * quarter of the heap limit, as set in the constructor.
         */
        private int memoryCacheSize;
        private int diskCacheSize;
        private boolean invertColors;
        private boolean toGrayscale;
        /**
         * Both annotation configurations stay null unless their setters are called, and null is
         * passed on to PSPDFConfiguration.Builder unchanged.
         */
        @Nullable private AnnotationEditingConfiguration annotationEditingConfiguration;
        @Nullable private AnnotationRenderConfiguration annotationRenderConfiguration;
        private PasswordViewThemeConfiguration passwordViewThemeConfiguration;
        private boolean loggingEnabled;
        private boolean autosaveEnabled;
        /**
         * Kept in dp, as received by pagePadding(). This builder does no conversion to pixels.
         */
        private int pagePadding;
        private boolean videoPlaybackEnabled;

        private int layout;
        private boolean immersiveMode;
        private boolean pageNumberOverlayEnabled;
        private boolean pageLabelsEnabled;
        private boolean thumbnailBarEnabled;
        private boolean thumbnailGridEnabled;
        private boolean documentEditorEnabled;
        private boolean shareEnabled;
        private boolean searchEnabled;
        private boolean printingEnabled;
        private HUDViewMode hudViewMode;
        private boolean annotationListEnabled;
        private EnumSet<AnnotationType> listedAnnotationTypes;
        private boolean outlineEnabled;
        private boolean bookmarkListEnabled;
        private boolean bookmarkEditingEnabled;
        /**
         * Set by page(int) with no range check. The default is 0.
         */
        private int pageIndex;
        /**
         * The constructor picks this from screen size. The value is kept and handed to build()
         * even when search is disabled.
         */
        private int searchType;

        /**
         * @param context A {@link Context} that is used to decide which default appearance will be used.
         * @param license A PSPDFKit license as a {@link String}.
         */
        public Builder(@NonNull Context context, @NonNull String license) {
            // These assignments are the defaults that the setter comments restate, such as a
            // maximum zoom of 15 and 16 dp of padding. Changing one here means updating the
            // matching comment. The context is read only to choose the search type and is not
            // kept.
            scrollDirection = PageScrollDirection.HORIZONTAL;
            scrollMode = PageScrollMode.PER_PAGE;
            fitMode = PageFitMode.FIT_TO_SCREEN;
            backgroundColor = Color.WHITE;
            loadingProgressDrawable = PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE;
            invertColors = false;
            toGrayscale = false;
            loggingEnabled = true;
            autosaveEnabled = true;
            textSelectionEnabled = true;
            pagePadding = 16;
            layout = R.layout.pspdf__pdf_activity;
            immersiveMode = false;
            pageNumberOverlayEnabled = true;
            pageLabelsEnabled = true;
            thumbnailBarEnabled = true;
            thumbnailGridEnabled = true;
            documentEditorEnabled = true;
            shareEnabled = true;
            searchEnabled = true;
            // The default is true only from KitKat (API 19) upward. enablePrinting() has no
            // version check, so it can still switch printing on below KitKat.
            printingEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            hudViewMode = HUDViewMode.HUD_VIEW_MODE_AUTOMATIC;
            annotationListEnabled = true;
            // The shared default set is stored by reference. This builder makes no copy, here or
            // in listedAnnotationTypes(), and an EnumSet is mutable, so build() hands on whichever
            // set instance is held at that moment.
            listedAnnotationTypes = AnnotationProvider.DEFAULT_LISTED_ANNOTATION_TYPES;
            outlineEnabled = true;
            pageIndex = 0;
            startZoomScale = 1.f;
            maxZoomScale = 15.f;
            zoomOutBounce = true;
            videoPlaybackEnabled = false;
            bookmarkListEnabled = true;
            bookmarkEditingEnabled = true;
            // The long from maxMemory() is divided by 4 first and then narrowed to int, capped at
            // Integer.MAX_VALUE. With a 256 MiB heap, 268,435,456 bytes gives a
            // default of 67,108,864 bytes.
            memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
            diskCacheSize = 0;
            this.license = license;

            // Screens of at least 600dp use modular search by default, smaller ones inline search.
            searchType = ScreenUtils.isScreenAtLeast(context, 600) ? SEARCH_MODULAR : SEARCH_INLINE;
        }

        /**
         * Sets a custom activity class to be used instead of PSPDFActivity. It may be handy, if a custom
         * Behaviour or styles are needed.
         */
        @Deprecated
        public Builder activity(Class<? extends Activity> activityClass) {
            // This passes null extras, so it also clears extras set by an earlier two-argument
            // call.
            return activity(activityClass, null);
        }

        /**
         * Sets a custom activity class to be used instead of PSPDFActivity. It may be handy, if a custom
         * Behaviour or styles are needed. The class must extend {@link PSPDFActivity}.
         */
        @Deprecated
        public Builder activity(Class<? extends Activity> activityClass, @Nullable Bundle activityExtras) {
            // The parameter type only promises an Activity, so this runtime check enforces the
            // PSPDFActivity requirement. A null class fails here with a NullPointerException from
            // isAssignableFrom, before any field is changed.
            if (!PSPDFActivity.class.isAssignableFrom(activityClass)) {
                throw new IllegalArgumentException("Passed activity class must extend PSPDFActivity!");
            }

            // Only the class name is kept, and that name is what getActivityClass() returns. The
            // extras are the caller's Bundle itself, not a copy, so the caller's later changes to
            // it are still held when build() runs.
            this.activityClass = activityClass.getName();
            this.activityExtras = activityExtras;
            return this;
        }

        /** Sets a custom title for the {@link PSPDFActivity}. */
        public Builder title(@Nullable String title) {
            activityTitle = title;
            return this;
        }

        /**
         * This may be set to provide a customized layout different than the default one of {@link PSPDFActivity}.
         *
         * @see R.layout#pspdf__pdf_activity
         */
        public Builder layout(@LayoutRes int layoutId) {
            layout = layoutId;
            return this;
        }

        /** Sets the scroll direction that will be used for the PDF View. */
        public Builder scrollDirection(PageScrollDirection orientation) {
            this.scrollDirection = orientation;
            return this;
        }

        /** Sets the scroll mode that will be used for the PDF view. */
        public Builder scrollMode(PageScrollMode mode) {
            this.scrollMode = mode;
            return this;
        }

        /** Sets the view mode that will be used, meaning if the page is fitted to width, height, screen or displayed at actual zoom. */
        public Builder fitMode(PageFitMode mode) {
            this.fitMode = mode;
            return this;
        }

        /**
         * Enables inverted colors when rendering the document.
         *
         * @param invertColors true if the default invert color behaviour should be enabled, otherwise false.
         */
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /**
         * Enables grayscale mode.
         *
         * @param toGrayscale true if pages should be rendered to grayscale.
         */
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        /**
         * Enables or disables logging. Default is true.
         *
         * @param isLoggingEnabled true if PSPDFKit should be allowed to log.
         */
        public Builder loggingEnabled(boolean isLoggingEnabled) {
            this.loggingEnabled = isLoggingEnabled;
            return this;
        }

        /**
         * PSPDFKit will automatically save the document when entering the background if {@code autosaveEnabled} is
         * true. Default is true.
         *
         * @param isAutosaveEnabled true if document will be auto-saved when entering the background.
         */
        public Builder autosaveEnabled(boolean isAutosaveEnabled) {
            this.autosaveEnabled = isAutosaveEnabled;
            return this;
        }

        /**
         * Set the padding around the displayed page.
         *
         * @param pagePaddingDp The page padding in dp (density independent pixels)
         */
        public Builder pagePadding(int pagePaddingDp) {
            this.pagePadding = pagePaddingDp;
            return this;
        }

        /**
         * Sets the color that will be used to fill the background of the {@link com.pspdfkit.ui.PdfFragment}.
         * By default it is set to {@link Color#WHITE}
         *
         * @param backgroundColor The background color
         * @see com.pspdfkit.ui.PdfFragment
         */
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets an image to be displayed while the PDF document is loading.
         * <p>
         * By default {@link PSPDFConfiguration#DEFAULT_LOADING_PROGRESS_DRAWABLE} will be used.
         *
         * @param loadingProgressDrawableResId ID of a drawable resource that should be used as the loading progress drawable.
         */
        public Builder loadingProgressDrawable(@Nullable Integer loadingProgressDrawableResId) {
            // Null is accepted and passed on to PSPDFConfiguration.Builder as is.
            this.loadingProgressDrawable = loadingProgressDrawableResId;
            return this;
        }

        /**
         * Sets the maximum size of the memory cache. Defaults to a quarter of {@link Runtime#maxMemory()}.
         *
         * @param memoryCacheSize Maximum size of the memory cache in <b>bytes</b>.
         * Should not exceed RAM dedicated to your App, see {@link Runtime#maxMemory()}.
         */
        public Builder memoryCacheSize(int memoryCacheSize) {
            // No check against Runtime.maxMemory() is made. Zero or negative values are passed on
            // as given.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Sets the maximum size of the disk cache. Default is 0.
         *
         * @param diskCacheSize Maximum cache size on disk in <em>bytes</em>.
         */
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        /**
         * If enabled, the PDF display will run fullscreen.
         *
         * @param useImmersiveMode true for full-screen. Default is false.
         */
        public Builder useImmersiveMode(boolean useImmersiveMode) {
            this.immersiveMode = useImmersiveMode;
            return this;
        }

        /** Don't show the page number overlay. */
        public Builder hidePageNumberOverlay() {
            this.pageNumberOverlayEnabled = false;
            return this;
        }

        /** Show the page number overlay. Default is true. */
        public Builder showPageNumberOverlay() {
            this.pageNumberOverlayEnabled = true;
            return this;
        }

        /** Don't show the page labels (used instead of page numbers). */
        public Builder hidePageLabels() {
            this.pageLabelsEnabled = false;
            return this;
        }

        /**
         * This toggles the page label mode (vs. simple page number). If enabled, page labels stored in the PDF file itself
         * are shown instead of page numbers.
         * <p>
         * Default is true.
         */
        public Builder showPageLabels() {
            this.pageLabelsEnabled = true;
            return this;
        }

        /** Show the thumbnail bar. */
        public Builder showThumbnailBar() {
            this.thumbnailBarEnabled = true;
            return this;
        }

        /** Hide the thumbnail bar. */
        public Builder hideThumbnailBar() {
            this.thumbnailBarEnabled = false;
            return this;
        }

        /** Show the thumbnail grid. */
        public Builder showThumbnailGrid() {
            this.thumbnailGridEnabled = true;
            return this;
        }

        /** Hide the thumbnail grid. */
        public Builder hideThumbnailGrid() {
            this.thumbnailGridEnabled = false;
            return this;
        }

        /** Disables the document editor. */
        public Builder disableDocumentEditor() {
            this.documentEditorEnabled = false;
            return this;
        }

        /** Enables the document editor. */
        public Builder enableDocumentEditor() {
            this.documentEditorEnabled = true;
            return this;
        }

        /**
         * Enables search.
         * <p>
         * Default is true.
         */
        public Builder enableSearch() {
            this.searchEnabled = true;
            return this;
        }

        /**
         * Disables search.
         * <p>
         * Default is true.
         */
        public Builder disableSearch() {
            this.searchEnabled = false;
            return this;
        }

        /**
         * Enables printing support, using the Android Print API.
         * By default printing is enabled on Android KitKat and newer.
         */
        public Builder enablePrinting() {
            this.printingEnabled = true;
            return this;
        }

        /**
         * Disables printing support.
         */
        public Builder disablePrinting() {
            this.printingEnabled = false;
            return this;
        }

        /**
         * Enables or disables printing support, using the Android Print API.
         * Calling this on Android versions older than KitKat throws an {@link IllegalArgumentException}.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Deprecated
        public Builder printingEnabled(boolean printingEnabled) {
            // The version check runs before the argument is looked at. Below KitKat even
            // printingEnabled(false) throws, so disablePrinting() is the call that works on every
            // version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                throw new IllegalArgumentException("Printing support requires Android SDK >= 19 (KITKAT)!");
            this.printingEnabled = printingEnabled;
            return this;
        }

        /**
         * Sets the default behaviour for HUD hiding.
         * See {@link HUDViewMode}.
         * Default is {@link HUDViewMode#HUD_VIEW_MODE_AUTOMATIC}.
         */
        public Builder setHudViewMode(@NonNull HUDViewMode hudViewMode) {
            // The @NonNull annotation is not checked here, so a null reaches build() unchanged.
            this.hudViewMode = hudViewMode;
            return this;
        }

        /** Enables the annotation list. Default is true. */
        public Builder enableAnnotationList() {
            this.annotationListEnabled = true;
            return this;
        }

        /** Disable the annotation list, see {@link PSPDFActivityConfiguration.Builder#enableAnnotationList()}. */
        public Builder disableAnnotationList() {
            this.annotationListEnabled = false;
            return this;
        }

        /**
         * Set the annotation types listed in the annotation list.
         */
        public Builder listedAnnotationTypes(@NonNull EnumSet<AnnotationType> listedAnnotationTypes) {
            // Stored by reference, like the default assigned in the constructor.
            this.listedAnnotationTypes = listedAnnotationTypes;
            return this;
        }

        /** Enables bookmark list functionality. */
        public Builder enableBookmarkList() {
            this.bookmarkListEnabled = true;
            return this;
        }

        /** Disables bookmark list functionality. */
        public Builder disableBookmarkList() {
            this.bookmarkListEnabled = false;
            return this;
        }

        /** Enables bookmark editing functionality. */
        public Builder enableBookmarkEditing() {
            this.bookmarkEditingEnabled = true;
            return this;
        }

        /** Disables bookmark editing functionality. */
        public Builder disableBookmarkEditing() {
            this.bookmarkEditingEnabled = false;
            return this;
        }

        /**
         * Enables the document outline. Outline is enabled by default.
         */
        public Builder enableOutline() {
            this.outlineEnabled = true;
            return this;
        }

        /**
         * Disables the document outline. Outline is enabled by default.
         */
        public Builder disableOutline() {
            this.outlineEnabled = false;
            return this;
        }

        /** Enable sharing functionality. */
        public Builder enableShare() {
            this.shareEnabled = true;
            return this;
        }

        /** Disable document sharing functionality. */
        public Builder disableShare() {
            this.shareEnabled = false;
            return this;
        }

        /**
         * Set type of search UI to be used.
         * There are two types possible - {@link PSPDFActivityConfiguration#SEARCH_INLINE} and {@link PSPDFActivityConfiguration#SEARCH_MODULAR}.
         * By default, it's automatically selected by the device size:
         * The default value for devices with the smallest width less than 600 dp is {@link PSPDFActivityConfiguration#SEARCH_INLINE},
         * otherwise, {@link PSPDFActivityConfiguration#SEARCH_MODULAR} will be used.
         */
        public Builder setSearchType(@SearchType int searchType) {
            // @SearchType has SOURCE retention, so only lint checks it. At runtime any int is
            // accepted here, and build() passes it on unchanged.
            this.searchType = searchType;
            return this;
        }

        /** Sets the initial page that will be displayed when the PDF document is loaded. */
        public Builder page(int page) {
            // The builder holds no document, so any int is accepted, including negative values.
            pageIndex = page;
            return this;
        }

        /**
         * Sets the starting zoom scale that will be used when the document is loaded.
         * Default is 1.f.
         */
        public Builder startZoomScale(float startZoomScale) {
            // Stored as given, with no clamping and no comparison against maxZoomScale.
            this.startZoomScale = startZoomScale;
            return this;
        }

        /**
         * Sets the maximum zoom scale that can be applied. Default is 15.
         * Values between 1 and 20 are allowed, other values will be adjusted.
         */
        public Builder maxZoomScale(float scale) {
            // Out-of-range values are clamped, not rejected: 0.5 becomes 1.0 and 25 becomes 20.0.
            // The default of 15 already lies inside this range.
            this.maxZoomScale = FloatRangeClamp.clamp(scale, 1.0f, 20.0f);
            return this;
        }

        /**
         * Enables bouncing if user tries to zoom out a bit more (instead of a hard 1.0 threshold).
         * Default=true.
         */
        public Builder zoomOutBounce(boolean zoomOutBounce) {
            this.zoomOutBounce = zoomOutBounce;
            return this;
        }

        /** Enables or disables text selection. */
        public Builder textSelectionEnabled(boolean isTextSelectionEnabled) {
            this.textSelectionEnabled = isTextSelectionEnabled;
            return this;
        }

        /**
         * Defines whether video playback is enabled or not.
         * Video playback is disabled by default.
         */
        public Builder videoPlaybackEnabled(boolean videoPlaybackEnabled) {
            this.videoPlaybackEnabled = videoPlaybackEnabled;
            return this;
        }

        /**
         * Configuration of the SearchView.
         *
         * @param searchConfiguration {@link SearchConfiguration} for use.
         */
        public Builder searchConfiguration(@NonNull SearchConfiguration searchConfiguration) {
            this.searchConfiguration = searchConfiguration;
            return this;
        }

        /**
         * Theme Configuration for the Actionbar icons.
         *
         * @param actionBarIconsThemeConfiguration {@link ActionBarIconsThemeConfiguration} for use.
         */
        public Builder actionBarIconsThemeConfiguration(@NonNull ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration) {
            this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
            return this;
        }

        /**
         * Specifies an {@link InlineSearchThemeConfiguration} that should be used for styling of the
         * inline search UI that is part of this activity's UI.
         */
        public Builder inlineSearchThemeConfiguration(@NonNull InlineSearchThemeConfiguration inlineSearchThemeConfiguration) {
            this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
            return this;
        }

        /**
         * Specifies an {@link ModularSearchThemeConfiguration} that should be used for styling of the
         * modular search UI that is part of this activity's UI.
         */
        public Builder modularSearchThemeConfiguration(@NonNull ModularSearchThemeConfiguration modularSearchThemeConfiguration) {
            this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
            return this;
        }

        /**
         * Specifies a theme that should be applied for the outline and annotation list.
         *
         * @param outlineThemeConfiguration The theme config to be applied.
         */
        public Builder outlineThemeConfiguration(@NonNull OutlineThemeConfiguration outlineThemeConfiguration) {
            this.outlineThemeConfiguration = outlineThemeConfiguration;
            return this;
        }

        /**
         * Specifies a theme that should be applied for the thumbnail bar.
         *
         * @param thumbnailBarThemeConfiguration The theme config to be applied.
         */
        public Builder thumbnailBarThemeConfiguration(@NonNull ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration) {
            this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
            return this;
        }

        /**
         * Specifies a theme that should be applied for the thumbnail grid.
         *
         * @param thumbnailGridThemeConfiguration The theme config to be applied.
         */
        public Builder thumbnailGridThemeConfiguration(@NonNull ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration) {
            this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
            return this;
        }

        /**
         * Specifies a theme that should be applied for the document.
         *
         * @param documentThemeConfiguration The {@link DocumentThemeConfiguration} to use.
         * @see #annotationRenderConfiguration(AnnotationRenderConfiguration)
         */
        public Builder documentThemeConfiguration(@NonNull DocumentThemeConfiguration documentThemeConfiguration) {
            this.documentThemeConfiguration = documentThemeConfiguration;
            return this;
        }

        /**
         * Configures what kind of annotations the user is allowed to create and edit interactively.
         *
         * @see #annotationRenderConfiguration(AnnotationRenderConfiguration)
         */
        public Builder annotationEditingConfiguration(@NonNull AnnotationEditingConfiguration annotationEditingConfiguration) {
            this.annotationEditingConfiguration = annotationEditingConfiguration;
            return this;
        }

        /**
         * Configures how annotations are rendered.
         *
         * @param annotationRenderConfiguration The configuration to use for displaying annotations.
         * @see #annotationEditingConfiguration(AnnotationEditingConfiguration)
         */
        public Builder annotationRenderConfiguration(@NonNull AnnotationRenderConfiguration annotationRenderConfiguration) {
            this.annotationRenderConfiguration = annotationRenderConfiguration;
            return this;
        }

        /**
         * Can be used to theme the view shown while a password is entered.
         *
         * @param passwordViewThemeConfiguration The {@link PasswordViewThemeConfiguration} to use for styling.
         */
        public Builder passwordViewThemeConfiguration(PasswordViewThemeConfiguration passwordViewThemeConfiguration) {
            this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
            return this;
        }

        /**
         * Finishes configuration and builds a new {@link PSPDFActivityConfiguration} instance.
         */
        @NonNull
        public PSPDFActivityConfiguration build() {
            // View-level settings go into a PSPDFConfiguration built here, while activity-level
            // settings go straight to the constructor below. shareEnabled feeds both: it becomes
            // textSharingEnabled in the view configuration and is also passed as the activity's
            // share flag. So disableShare() also turns off text sharing. Each build() call makes a
            // new configuration from the builder's current fields.
            PSPDFConfiguration pspdfConfiguration = new PSPDFConfiguration.Builder(license)
                    .scrollMode(scrollMode)
                    .scrollDirection(scrollDirection)
                    .fitMode(fitMode)
                    .backgroundColor(backgroundColor)
                    .loadingProgressDrawable(loadingProgressDrawable)
                    .memoryCacheSize(memoryCacheSize)
                    .diskCacheSize(diskCacheSize)
                    .invertColors(invertColors)
                    .toGrayscale(toGrayscale)
                    .annotationEditingConfiguration(annotationEditingConfiguration)
                    .annotationRenderConfiguration(annotationRenderConfiguration)
                    .passwordViewThemeConfiguration(passwordViewThemeConfiguration)
                    .documentThemeConfiguration(documentThemeConfiguration)
                    .loggingEnabled(loggingEnabled)
                    .autosaveEnabled(autosaveEnabled)
                    .startZoomScale(startZoomScale)
                    .maxZoomScale(maxZoomScale)
                    .zoomOutBounce(zoomOutBounce)
                    .textSelectionEnabled(textSelectionEnabled)
                    .textSharingEnabled(shareEnabled)
                    .pagePadding(pagePadding)
                    .videoPlaybackEnabled(videoPlaybackEnabled)
                    .build();

            // The arguments are positional and must follow the generated constructor's parameter
            // order exactly. Many neighbours are booleans (immersiveMode,
            // pageNumberOverlayEnabled, pageLabelsEnabled, and so on), so swapping two of them
            // still compiles and silently exchanges settings. Fields that were never set on the
            // builder, such as activityClass, activityTitle, searchConfiguration and every theme
            // configuration, are passed as null.
            return new AutoParcel_PSPDFActivityConfiguration(pspdfConfiguration, activityClass, activityExtras,
                activityTitle, layout, immersiveMode, pageNumberOverlayEnabled, pageLabelsEnabled, thumbnailBarEnabled,
                thumbnailGridEnabled, documentEditorEnabled, searchEnabled, searchType, printingEnabled, hudViewMode, annotationListEnabled,
                listedAnnotationTypes, outlineEnabled, bookmarkListEnabled, bookmarkEditingEnabled, shareEnabled,
                pageIndex, searchConfiguration, actionBarIconsThemeConfiguration, inlineSearchThemeConfiguration,
                modularSearchThemeConfiguration, outlineThemeConfiguration, thumbnailBarThemeConfiguration, thumbnailGridThemeConfiguration);
        }
    }
}

package com.pspdfkit.configuration.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFKitConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.framework.utilities.DeviceUtils;
import com.pspdfkit.ui.PSPDFKitActivity;
import com.pspdfkit.ui.PSPDFKitAppCompatActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Encapsulates all the configuration needed to correctly launch
 * {@link com.pspdfkit.ui.PSPDFKitActivity}. Use {@link PSPDFKitActivityConfiguration.Builder} to create instances of it.
 */
public abstract class PSPDFKitActivityConfiguration implements Parcelable {

    public static final int SEARCH_INLINE = 0x01;

    public static final int SEARCH_MODULAR = 0x02;

    /**
     * The search type defines how the search will be presented to the user on the UI side.
     */
    @IntDef({SEARCH_INLINE, SEARCH_MODULAR}) @Retention(RetentionPolicy.SOURCE) public @interface SearchType {
    }

    /**
     * @return Configuration instance that should be used to create a new Document instance and
     * be passed to the activity.
     */
    public abstract PSPDFKitConfiguration getConfiguration();

    /**
     * @return Name of the activity class that should be started.
     */
    public abstract String getActivityClass();

    /**
     * @return Extra data passed to the {@link android.content.Intent}, used to start the
     * {@link com.pspdfkit.ui.PSPDFKitActivity} instance.
     */
    public abstract Bundle getActivityExtras();

    /**
     * @return Title to be shown in the action bar, when
     * {@link com.pspdfkit.ui.PSPDFKitActivity} instance is displayed.
     */
    public abstract String getActivityTitle();

    /**
     * @return Activity layout that should be used for creating {@link com.pspdfkit.ui.PSPDFKitActivity} instance.
     */
    @LayoutRes
    public abstract int getLayout();

    /**
     * @return true if immersive mode should be enabled
     */
    public abstract boolean isImmersiveMode();

    /**
     * @return true if "page number/page count" overlay should be visible,
     * displaying the current position in the document.
     */
    public abstract boolean isShowPageNumberOverlay();

    /**
     * @return true if thumbnail bar should be displayed.
     */
    public abstract boolean isThumbnailBarEnabled();

    /**
     * @return true if the thumbnail grid activity menu item should be visible.
     */
    public abstract boolean isThumbnailGridEnabled();

    /**
     * @return true if search is enabled.
     */
    public abstract boolean isSearchEnabled();

    /**
     * @return Configured {@link SearchType}.
     */
    public abstract @SearchType int getSearchType();

    /**
     * @return true if outline is enabled.
     */
    public abstract boolean isOutlineEnabled();

    /**
     * @return The page index to display initially.
     */
    public abstract int page();

    /**
     * @return Configuration used to style the action bar icons.
     */
    public abstract ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration();

    /**
     * @return Configuration used to style the inline search.
     */
    public abstract InlineSearchThemeConfiguration getInlineSearchThemeConfiguration();

    /**
     * @return Configuration used to style the modular search.
     */
    public abstract ModularSearchThemeConfiguration getModularSearchThemeConfiguration();

    /**
     * @return Configuration used to style the outline.
     */
    public abstract OutlineThemeConfiguration getOutlineThemeConfiguration();

    /**
     * @return Configuration used to style the thumbnail bar.
     */
    public abstract ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration();

    /**
     * @return Configuration used to style the thumbnail grid.
     */
    public abstract ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration();

    /**
     * @return The document theme configuration
     */
    public abstract DocumentThemeConfiguration getDocumentThemeConfiguration();

    /**
     * Builder used to create {@link PSPDFKitActivityConfiguration} instances.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class Builder {
        // Set only in the constructor and handed to PSPDFKitConfiguration.Builder in build().
        private final String documentSource;
        // Stays null unless activity() is called. Only the class name is kept, which is what
        // getActivityClass() returns.
        private String activityClass;
        private String activityTitle;
        private Bundle activityExtras;

        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private @ColorInt int backgroundColor = Color.WHITE;
        // The constructor sets this and diskCacheSize. memoryCacheSize() and diskCacheSize()
        // override them.
        private int memoryCacheSize;
        private int diskCacheSize;
        private boolean invertColors = false;
        private boolean grayscale = false;
        // Null unless annotationRenderConfiguration() is called. build() passes it on as it is.
        private AnnotationRenderConfiguration annotationRenderConfiguration;
        private boolean loggingEnabled = true;

        @LayoutRes
        private int layout = R.layout.pspdf__pdf_activity;
        private boolean immersiveMode = false;
        private boolean showPageNumberOverlay = true;
        private boolean thumbnailBarEnabled = true;
        private boolean thumbnailGridEnabled = true;
        private boolean searchEnabled = true;
        private boolean outlineEnabled = true;
        // No initializer. The constructor picks a default based on the device type.
        private @SearchType int searchType;
        private int page = 0;

        // All theme configurations stay null unless their setters are called. build() passes them
        // on unchanged.
        private ActionBarIconsThemeConfiguration actionBarIconsTheme;
        private InlineSearchThemeConfiguration inlineSearchTheme;
        private ModularSearchThemeConfiguration modularSearchTheme;
        private OutlineThemeConfiguration outlineTheme;
        private ThumbnailBarThemeConfiguration thumbnailBarTheme;
        private ThumbnailGridThemeConfiguration thumbnailGridTheme;
        private DocumentThemeConfiguration documentTheme;

        public Builder(Context context, String documentSource) {
            // A quarter of the heap limit reported by the runtime. For example, a 268,435,456-byte
            // (256 MiB) limit gives 67,108,864 bytes.
            memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
            // 100 × 1024 × 1024 = 104,857,600 bytes (100 MiB).
            diskCacheSize = 100 * 1024 * 1024;
            this.documentSource = documentSource;
            // Tablets default to modular search and other devices to inline. The constructor runs
            // before any setter, so setSearchType() always wins over this default.
            this.searchType = DeviceUtils.isTablet(context) ? SEARCH_MODULAR : SEARCH_INLINE;
        }

        /**
         * Set the activity class. Only PSPDFKitActivity or PSPDFKitAppCompatActivity subclasses
         * are valid argument.
         *
         * @param activityClass class to start instead of the default activity.
         * @return this
         */
        public Builder activity(Class<? extends Activity> activityClass) {
            // Passes null extras, so any Bundle given in an earlier activity(Class, Bundle) call
            // is dropped.
            return activity(activityClass, null);
        }

        /**
         * Set the activity class. Only PSPDFKitActivity or PSPDFKitAppCompatActivity subclasses
         * are valid argument.
         *
         * @param activityClass class to start instead of the default activity.
         * @param extras        Additional data passed to the {@link android.content.Intent}
         *                      that is used to start {@link com.pspdfkit.ui.PSPDFKitActivity}
         *                      instance.
         * @return this
         */
        public Builder activity(@NonNull Class<? extends Activity> activityClass, @Nullable Bundle extras) {
            // isAssignableFrom accepts the two base classes themselves as well as their
            // subclasses. The check runs before any field is written, so a rejected class leaves
            // the builder unchanged. A null class throws NullPointerException here.
            if (!PSPDFKitActivity.class.isAssignableFrom(activityClass) && !PSPDFKitAppCompatActivity.class.isAssignableFrom(activityClass)) {
                throw new IllegalArgumentException("Passed activity class must extend either PSPDFKitActivity or PSPDFKitAppCompatActivity!");
            }
            this.activityClass = activityClass.getName();
            // Null is allowed and replaces any extras set before.
            this.activityExtras = extras;
            return this;
        }

        /**
         * Set the title that is displayed in the action bar.
         *
         * @param title the title to display.
         * @return this
         */
        public Builder title(String title) {
            this.activityTitle = title;
            return this;
        }

        /**
         * Set the activity layout.
         *
         * @param layout the layout used to create activity view.
         * @return this
         */
        public Builder layout(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        /**
         * Set the page scroll direction.
         *
         * @param scrollDirection direction of scrolling in the document.
         * @return this
         */
        public Builder scrollDirection(PageScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        /**
         * Set the page scroll mode.
         *
         * @param scrollMode the page scroll mode to use.
         * @return this
         */
        public Builder scrollMode(PageScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }

        /**
         * Set the page zoom mode.
         *
         * @param fitMode the page fit mode to use.
         * @return this
         */
        public Builder fitMode(PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        /**
         * Configure if colors used to draw the document should be inverted or not.
         *
         * @return this
         */
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /**
         * Configure if document colors should be drawn as grayscale or not.
         *
         * @return this
         */
        public Builder toGrayscale(boolean grayscale) {
            this.grayscale = grayscale;
            return this;
        }

        /**
         * Configure how annotation will be Rendered.
         *
         * @param annotationRenderConfiguration the annotation rendering configuration.
         * @return this
         */
        public Builder annotationRenderConfiguration(@NonNull AnnotationRenderConfiguration annotationRenderConfiguration) {
            this.annotationRenderConfiguration = annotationRenderConfiguration;
            return this;
        }

        /**
         * Enable/disable logging.
         */
        public Builder loggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        /**
         * Set the color to apply to the page background.
         *
         * @param backgroundColor document background color.
         * @return this
         */
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set the maximum size of the in-memory bitmap cache.
         *
         * @param memoryCacheSize the size of the in-memory cache in bytes.
         * @return this
         */
        public Builder memoryCacheSize(int memoryCacheSize) {
            // No range check here. The value reaches PSPDFKitConfiguration.Builder unchanged.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Set the maximum size of the on-disk bitmap cache.
         *
         * @param diskCacheSize the size of the disk-cache in bytes.
         * @return this
         */
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        /**
         * Sets the mode (lean back/immersive) in which the reader activity will launch.
         *
         * @return this
         */
        public Builder useImmersiveMode() {
            // No builder method resets this, so once called, immersive mode stays on for every
            // later build().
            this.immersiveMode = true;
            return this;
        }

        /**
         * Show page number overlay (default).
         *
         * @return this
         */
        public Builder showPageNumberOverlay() {
            this.showPageNumberOverlay = true;
            return this;
        }

        /**
         * Hide page number overlay.
         *
         * @return this
         */
        public Builder hidePageNumberOverlay() {
            this.showPageNumberOverlay = false;
            return this;
        }

        /**
         * Enable showing thumbnail bar (default).
         *
         * @return this
         */
        public Builder showThumbnailBar() {
            this.thumbnailBarEnabled = true;
            return this;
        }

        /**
         * Disable showing thumbnail bar.
         *
         * @return this
         */
        public Builder hideThumbnailBar() {
            this.thumbnailBarEnabled = false;
            return this;
        }

        /**
         * Enable showing thumbnail grid menu item (default).
         *
         * @return this
         */
        public Builder showThumbnailGrid() {
            this.thumbnailGridEnabled = true;
            return this;
        }

        /**
         * Disable showing thumbnail grid menu item.
         *
         * @return this
         */
        public Builder hideThumbnailGrid() {
            this.thumbnailGridEnabled = false;
            return this;
        }

        /**
         * {@link com.pspdfkit.ui.PSPDFKitActivity} will show "Search" button by default.
         *
         * @return this
         */
        public Builder enableSearch() {
            this.searchEnabled = true;
            return this;
        }

        /**
         * {@link com.pspdfkit.ui.PSPDFKitActivity} will not display "Search" button.
         *
         * @return this
         */
        public Builder disableSearch() {
            this.searchEnabled = false;
            return this;
        }

        /**
         * {@link com.pspdfkit.ui.PSPDFKitActivity} will show "Outline" button by default.
         *
         * @return this
         */
        public Builder enableOutline() {
            this.outlineEnabled = true;
            return this;
        }

        /**
         * {@link com.pspdfkit.ui.PSPDFKitActivity} will not display "Outline" button.
         *
         * @return this
         */
        public Builder disableOutline() {
            this.outlineEnabled = false;
            return this;
        }

        /**
         * Set the {@link SearchType}.
         *
         * @return this
         */
        public Builder setSearchType(@SearchType int searchType) {
            // Only lint checks the value against @SearchType. At runtime any int is stored.
            this.searchType = searchType;
            return this;
        }

        /**
         * Specify which page should be displayed by default.
         *
         * @return this
         */
        public Builder page(int page) {
            // A page index, 0 by default. It is not checked against the document's page count,
            // because no document is loaded by this builder.
            this.page = page;
            return this;
        }

        /**
         * Sets the action bar icons theme configuration.
         *
         * @return this
         */
        public Builder actionBarIconsThemeConfiguration(ActionBarIconsThemeConfiguration theme) {
            this.actionBarIconsTheme = theme;
            return this;
        }

        /**
         * Sets the inline search theme configuration.
         *
         * @return this
         */
        public Builder inlineSearchThemeConfiguration(InlineSearchThemeConfiguration theme) {
            this.inlineSearchTheme = theme;
            return this;
        }

        /**
         * Sets the modular search theme configuration.
         *
         * @return this
         */
        public Builder modularSearchThemeConfiguration(ModularSearchThemeConfiguration theme) {
            this.modularSearchTheme = theme;
            return this;
        }

        /**
         * Sets the outline theme configuration.
         *
         * @return this
         */
        public Builder outlineThemeConfiguration(OutlineThemeConfiguration theme) {
            this.outlineTheme = theme;
            return this;
        }

        /**
         * Sets the thumbnail bar theme configuration.
         *
         * @return this
         */
        public Builder thumbnailBarThemeConfiguration(ThumbnailBarThemeConfiguration theme) {
            this.thumbnailBarTheme = theme;
            return this;
        }

        /**
         * Sets the thumbnail grid theme configuration.
         *
         * @return this
         */
        public Builder thumbnailGridThemeConfiguration(ThumbnailGridThemeConfiguration theme) {
            this.thumbnailGridTheme = theme;
            return this;
        }

        /**
         * Sets the document theme configuration.
         *
         * @return this
         */
        public Builder documentThemeConfiguration(DocumentThemeConfiguration theme) {
            this.documentTheme = theme;
            return this;
        }

        // Each call builds a new configuration from the builder's current state, so the builder
        // can be changed and reused afterwards. Fields never set reach the result as null, such as
        // title, activity class, extras and themes.
        public PSPDFKitActivityConfiguration build() {
            // Rendering, scrolling and cache settings go into the nested PSPDFKitConfiguration. UI
            // settings go straight to the activity configuration below.
            final PSPDFKitConfiguration configuration = new PSPDFKitConfiguration.Builder(documentSource)
                    .scrollMode(scrollMode).scrollDirection(scrollDirection).fitMode(fitMode)
                    .backgroundColor(backgroundColor).memoryCacheSize(memoryCacheSize)
                    .diskCacheSize(diskCacheSize).invertColors(invertColors).toGrayscale(grayscale)
                    .annotationRenderConfiguration(annotationRenderConfiguration).loggingEnabled(loggingEnabled).build();
            // The arguments follow the declaration order of the abstract getters above. Reordering
            // those getters means reordering these arguments. Many neighbours are booleans, so a
            // swapped pair would still compile.
            return new AutoParcel_PSPDFKitActivityConfiguration(configuration, activityClass, activityExtras, activityTitle,
                    layout, immersiveMode, showPageNumberOverlay, thumbnailBarEnabled, thumbnailGridEnabled, searchEnabled, searchType, outlineEnabled, page,
                    actionBarIconsTheme, inlineSearchTheme, modularSearchTheme, outlineTheme, thumbnailBarTheme, thumbnailGridTheme, documentTheme);
        }

    }
}

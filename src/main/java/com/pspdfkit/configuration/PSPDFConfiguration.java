package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;
import com.pspdfkit.framework.FloatRangeClamp;

/**
 * Read-only view of viewer settings, created through Builder. It is Parcelable so it can be put
 * into Bundles and Intents and restored as an equal instance.
 */
public abstract class PSPDFConfiguration implements Parcelable {
    /**
     * Builder default for the loading drawable, kept apart from null, which
     * loadingProgressDrawable(null) can also store. Compare against it with equals, not ==. The
     * value lies outside the boxed Integer cache, so an instance read back from a Parcel holds a
     * different Integer object.
     */
    public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = Integer.MIN_VALUE;

    /**
     * Retrieve the configured license key.
     *
     * @return The configured license key.
     */
    @NonNull
    public abstract String getLicenseKey();

    /**
     * Retrieve the configured preferred page scrolling direction.
     */
    @NonNull
    public abstract PageScrollDirection getScrollDirection();

    /**
     * Retrieve the page scrolling mode.
     */
    @NonNull
    public abstract PageScrollMode getScrollMode();

    /**
     * Retrieve the configured page fit mode.
     */
    @NonNull
    public abstract PageFitMode getFitMode();

    /**
     * Retrieve the configured background color.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * The drawable resource used while page is loading.
     */
    @DrawableRes
    @Nullable
    public abstract Integer getLoadingProgressDrawable();

    /**
     * Retrieve the configured in-memory cache size.
     */
    public abstract int getMemoryCacheSize();

    /**
     * Retrieve the configured on-disk cache size.
     */
    public abstract int getDiskCacheSize();

    /**
     * Whether to invert colors while rendering.
     */
    public abstract boolean isInvertColors();

    /**
     * Whether to produce grayscale pages while rendering.
     */
    public abstract boolean isToGrayscale();

    /**
     * The bounds the starting zoom scale of a document, relative to the size of the contained page.
     * E.g. setting the starting zoom to 2f will open documents with a zoom level set to the double
     * the size of the contained page.
     */
    public abstract float getStartZoomScale();

    /**
     * @return The maximum zoom scale limit, relative to the size of the contained pages.
     */
    public abstract float getMaxZoomScale();

    /**
     * @return True if the zooming should bounce out if it goes below minimum zoom scale.
     */
    public abstract boolean shouldZoomOutBounce();

    /**
     * @return True if the text selection is enabled.
     */
    public abstract boolean isTextSelectionEnabled();

    /**
     * @return True if long pressing on text sharing it with different apps should be enabled.
     */
    public abstract boolean isTextSharingEnabled();

    /**
     * Configuration for enabling/disabling annotation editing features.
     */
    @Nullable
    public abstract AnnotationEditingConfiguration getAnnotationEditingConfiguration();

    /**
     * Configuration for enabling/disabling annotation rendering features.
     */
    @Nullable
    public abstract AnnotationRenderConfiguration getAnnotationRenderConfiguration();

    /**
     * Configuration for theming of the Unlock View that's displayed when opening a password-protected document.
     */
    @Nullable
    public abstract PasswordViewThemeConfiguration getPasswordViewThemeConfiguration();

    /**
     * Allows customizing the highlight colors for text, links, form elements and search results on the
     * document being displayed.
     */
    @Nullable
    public abstract DocumentThemeConfiguration getDocumentThemeConfiguration();

    /**
     * Returns true if PSPDFKit should log any errors and events to the logs. This is enabled by
     * default.
     */
    public abstract boolean isLoggingEnabled();

    /**
     * Returns true if autosave is enabled.
     */
    public abstract boolean isAutosaveEnabled();

    /**
     * @return The padding to display along the edges of the pager view, in DP.
     */
    public abstract int getPagePadding();

    /**
     * @return True is inline video playback is enabled. This is false by default.
     */
    public abstract boolean isVideoPlaybackEnabled();

    /**
     * Builds {@link PSPDFConfiguration PSPDFConfigurations}.
     * <p>
     * All methods are optional, {@link #build} will assume sensible defaults.
     */
    public static class Builder {
        /**
         * Not null-checked here; a null key only fails later, in build, with a
         * NullPointerException.
         */
        private final String licenseKey;
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        @ColorInt
        private int backgroundColor = Color.WHITE;
        @Nullable
        private Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;
        /**
         * Filled in by the constructor from the heap limit rather than by a fixed default.
         */
        private int memoryCacheSize;
        private int diskCacheSize = 0;
        private boolean invertColors = false;
        private boolean toGrayscale = false;
        private float startZoomScale = 1f;
        private float maxZoomScale = 15f;
        private boolean zoomOutBounce = true;
        private boolean textSelectionEnabled = true;
        private boolean textSharingEnabled = true;
        /**
         * These four stay null unless set. build passes null through, and the configuration's
         * getters then return null.
         */
        private AnnotationEditingConfiguration annotationEditingConfiguration;
        private AnnotationRenderConfiguration annotationRenderConfiguration;
        private PasswordViewThemeConfiguration passwordViewThemeConfiguration;
        private DocumentThemeConfiguration documentThemeConfiguration;
        private boolean loggingEnabled = true;
        private boolean autosaveEnabled = true;
        private int pagePadding = 16;
        private boolean videoPlaybackEnabled = false;

        /**
         * @param licenseKey the license key.
         */
        public Builder(@NonNull String licenseKey) {
            // The default cache size below is in bytes, as maxMemory reports it. For example, a
            // 268435456-byte heap gives 67108864.
            this.licenseKey = licenseKey;

            // Use a maximum quarter of the memory managed per app as our in-memory cache.
            memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE);
        }

        /**
         * Set preferred page scrolling orientation inside a document.
         */
        public Builder scrollDirection(@NonNull PageScrollDirection orientation) {
            // Stored as given. A null enum is only caught by build, which throws
            // NullPointerException.
            this.scrollDirection = orientation;
            return this;
        }

        /**
         * Set page scrolling mode. Defaults to {@link PageScrollMode#PER_PAGE}.
         */
        public Builder scrollMode(@NonNull PageScrollMode mode) {
            this.scrollMode = mode;
            return this;
        }

        /**
         * Set page fit mode inside a document.
         */
        public Builder fitMode(@NonNull PageFitMode mode) {
            this.fitMode = mode;
            return this;
        }

        /**
         * Set background color to be used.
         */
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * The drawable resource to use while pages are loading.
         */
        public Builder loadingProgressDrawable(@DrawableRes @Nullable Integer loadingProgressDrawable) {
            this.loadingProgressDrawable = loadingProgressDrawable;
            return this;
        }

        /**
         * Set in-memory cache size.
         */
        public Builder memoryCacheSize(int memoryCacheSize) {
            // Replaces the heap-derived default; no range check is applied.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Set on-disk cache size.
         */
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        /**
         * If set to true, then all drawings are inverted.
         */
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /**
         * If set to true, then all page are converted to grayscale while rendering.
         */
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        /**
         * The bounds the starting zoom scale of a document, relative to the size of the contained page.
         * E.g. setting the starting zoom to 2f will open documents with a zoom level set to the double
         * the size of the contained page.
         */
        public Builder startZoomScale(float startZoomScale) {
            // Stored as given, unlike maxZoomScale. Nothing here or in build compares it with the
            // maximum zoom scale.
            this.startZoomScale = startZoomScale;
            return this;
        }

        /**
         * Sets the maximum zoom scale limit, relative to the size of the contained pages.
         * The zoom level is limited to [1.0, 20.0]
         */
        public Builder maxZoomScale(float maxZoomScale) {
            // With these bounds, 25f is stored as 20f and 0.5f as 1f. The field default of 15f is
            // set directly and never passes through the clamp.
            maxZoomScale = FloatRangeClamp.clamp(maxZoomScale, 1f, 20f);
            this.maxZoomScale = maxZoomScale;
            return this;
        }

        /**
         * When zooming out and the document is below the minimum zoom scale, it will snap back to
         * the minimum zoom scale if set to true.
         */
        public Builder zoomOutBounce(boolean zoomOutBounce) {
            this.zoomOutBounce = zoomOutBounce;
            return this;
        }

        /**
         * Set a custom {@link AnnotationEditingConfiguration}.
         */
        public Builder annotationEditingConfiguration(@NonNull AnnotationEditingConfiguration annotationEditingConfiguration) {
            this.annotationEditingConfiguration = annotationEditingConfiguration;
            return this;
        }

        /**
         * Set a custom {@link AnnotationRenderConfiguration}.
         */
        public Builder annotationRenderConfiguration(@NonNull AnnotationRenderConfiguration annotationRenderConfiguration) {
            this.annotationRenderConfiguration = annotationRenderConfiguration;
            return this;
        }

        /**
         * Set a custom {@link PasswordViewThemeConfiguration}.
         */
        public Builder passwordViewThemeConfiguration(@NonNull PasswordViewThemeConfiguration passwordViewThemeConfiguration) {
            this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
            return this;
        }

        /**
         * Set a custom {@link DocumentThemeConfiguration}.
         */
        public Builder documentThemeConfiguration(@NonNull DocumentThemeConfiguration documentThemeConfiguration) {
            this.documentThemeConfiguration = documentThemeConfiguration;
            return this;
        }

        /**
         * Enables or disables logging of PSPDFKit-specific errors and messages.
         *
         * @param isLoggingEnabled true, to enable logging, false to disable.
         */
        public Builder loggingEnabled(boolean isLoggingEnabled) {
            this.loggingEnabled = isLoggingEnabled;
            return this;
        }

        /**
         * Set whether annotations should be automatically saved. Defaults to true. Set to false if
         * you wish to perform saves manually.
         */
        public Builder autosaveEnabled(boolean isAutosaveEnabled) {
            this.autosaveEnabled = isAutosaveEnabled;
            return this;
        }

        /**
         * Set whether or not text selection is enabled. Defaults to true.
         */
        public Builder textSelectionEnabled(boolean isTextSelectionEnabled) {
            this.textSelectionEnabled = isTextSelectionEnabled;
            return this;
        }

        /**
         * Set whether or not we should enable text sharing.
         */
        public Builder textSharingEnabled(boolean shareEnabled) {
            this.textSharingEnabled = shareEnabled;
            return this;
        }

        /**
         * Customize the padding to display around the pages of the document.
         *
         * @param pagePaddingDp amount of padding in DP.
         */
        public Builder pagePadding(int pagePaddingDp) {
            // No range check; zero or negative values are stored as is.
            this.pagePadding = pagePaddingDp;

            return this;
        }

        /**
         * Enables inline video playback for video annotations and links. This is disabled by default.
         *
         * @param videoPlaybackEnabled True to enable inline playback.
         */
        public Builder videoPlaybackEnabled(boolean videoPlaybackEnabled) {
            this.videoPlaybackEnabled = videoPlaybackEnabled;

            return this;
        }

        /**
         * Build a new {@link PSPDFConfiguration} object.
         *
         * @return The new PSPDF configuration object.
         */
        public PSPDFConfiguration build() {
            // Arguments are positional, and many share the type boolean or int, so a swapped pair
            // still compiles. Keep this order identical to the constructor's parameters. Each call
            // returns a new instance, so the builder can be reused, but nested configuration
            // objects are shared by reference.
            return new AutoParcel_PSPDFConfiguration(
                    licenseKey,
                    scrollDirection,
                    scrollMode,
                    fitMode,
                    backgroundColor,
                    loadingProgressDrawable,
                    memoryCacheSize,
                    diskCacheSize,
                    invertColors,
                    toGrayscale,
                    startZoomScale,
                    maxZoomScale,
                    zoomOutBounce,
                    textSelectionEnabled,
                    textSharingEnabled,
                    annotationEditingConfiguration,
                    annotationRenderConfiguration,
                    passwordViewThemeConfiguration,
                    documentThemeConfiguration,
                    loggingEnabled,
                    autosaveEnabled,
                    pagePadding,
                    videoPlaybackEnabled);
        }
    }

}

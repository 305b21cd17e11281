/*
 * Holds one immutable set of viewer settings and carries it across an Android Parcel. The Builder
 * in PSPDFConfiguration passes every setting to the package-private constructor, which rejects
 * null for the license key, scroll direction, scroll mode and fit mode. writeToParcel writes each
 * setting with Parcel.writeValue in one fixed order, and CREATOR reads them back in that same
 * order through the private Parcel constructor. The getters, equals, hashCode and toString all
 * work from the same stored fields. equals and hashCode compare against any PSPDFConfiguration
 * through its getters.
 */
package com.pspdfkit.configuration;

import android.os.Parcel;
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

/**
 * Final, with every getter final, so the values a caller reads are always the ones passed to the
 * constructor.
 */
final class AutoParcel_PSPDFConfiguration extends PSPDFConfiguration {

    /**
     * Android finds this public static field by name when it unparcels the class, so it must keep
     * this name and stay public static.
     */
    public static final Parcelable.Creator<AutoParcel_PSPDFConfiguration> CREATOR = new Parcelable
            .Creator<AutoParcel_PSPDFConfiguration>() {

        @NonNull
        @Override
        public AutoParcel_PSPDFConfiguration createFromParcel(@NonNull Parcel in) {
            // Delegates to the private constructor, which reads the values in the order
            // writeToParcel wrote them.
            return new AutoParcel_PSPDFConfiguration(in);
        }

        @NonNull
        @Override
        public AutoParcel_PSPDFConfiguration[] newArray(int size) {
            // Returns an array of nulls of the requested length; the Parcel machinery fills it.
            return new AutoParcel_PSPDFConfiguration[size];
        }
    };

    /**
     * Passed to every readValue call so that values of this package's configuration types can be
     * resolved while reading.
     */
    private static final ClassLoader CL = AutoParcel_PSPDFConfiguration.class.getClassLoader();

    private final String licenseKey;
    private final PageScrollDirection scrollDirection;
    private final PageScrollMode scrollMode;
    private final PageFitMode fitMode;
    private final int backgroundColor;
    /**
     * Nullable: the Builder defaults it to DEFAULT_LOADING_PROGRESS_DRAWABLE (Integer.MIN_VALUE),
     * which differs from null, and equals and hashCode handle the null case separately.
     */
    private final Integer loadingProgressDrawable;
    /**
     * The Builder defaults this to a quarter of Runtime.maxMemory(), capped at Integer.MAX_VALUE;
     * for example, a 268435456-byte heap gives 67108864.
     */
    private final int memoryCacheSize;
    private final int diskCacheSize;
    private final boolean invertColors;
    private final boolean toGrayscale;
    /**
     * Unlike maxZoomScale, the Builder stores this value without any range check.
     */
    private final float startZoomScale;
    /**
     * The Builder's setter clamps this to [1, 20] and defaults it to 15, but this constructor and
     * the Parcel path store whatever they receive.
     */
    private final float maxZoomScale;
    private final boolean zoomOutBounce;
    private final boolean textSelectionEnabled;
    private final boolean textSharingEnabled;
    private final AnnotationEditingConfiguration annotationEditingConfiguration;
    private final AnnotationRenderConfiguration annotationRenderConfiguration;
    private final PasswordViewThemeConfiguration passwordViewThemeConfiguration;
    private final DocumentThemeConfiguration documentThemeConfiguration;
    private final boolean loggingEnabled;
    private final boolean autosaveEnabled;
    /**
     * In DP; the Builder defaults it to 16.
     */
    private final int pagePadding;
    private final boolean videoPlaybackEnabled;

    /**
     * Only the four required references are checked; the nullable configuration objects and
     * loadingProgressDrawable are stored as given, and primitives cannot be null.
     */
    AutoParcel_PSPDFConfiguration(
            @NonNull String licenseKey,
            @NonNull PageScrollDirection scrollDirection,
            @NonNull PageScrollMode scrollMode,
            @NonNull PageFitMode fitMode,
            @ColorInt int backgroundColor,
            @DrawableRes Integer loadingProgressDrawable,
            int memoryCacheSize,
            int diskCacheSize,
            boolean invertColors,
            boolean toGrayscale,
            float startZoomScale,
            float maxZoomScale,
            boolean zoomOutBounce,
            boolean textSelectionEnabled,
            boolean textSharingEnabled,
            @Nullable AnnotationEditingConfiguration annotationEditingConfiguration,
            @Nullable AnnotationRenderConfiguration annotationRenderConfiguration,
            @Nullable PasswordViewThemeConfiguration passwordViewThemeConfiguration,
            @Nullable DocumentThemeConfiguration documentThemeConfiguration,
            boolean loggingEnabled,
            boolean autosaveEnabled,
            int pagePadding,
            boolean videoPlaybackEnabled) {
        // Each check runs before its assignment, so a null required value fails at construction
        // instead of later in equals or hashCode, which dereference these fields without guarding.
        if (licenseKey == null) {
            throw new NullPointerException("Null getLicenseKey");
        }
        this.licenseKey = licenseKey;
        if (scrollDirection == null) {
            throw new NullPointerException("Null getScrollDirection");
        }
        this.scrollDirection = scrollDirection;
        if (scrollMode == null) {
            throw new NullPointerException("Null getScrollMode");
        }
        this.scrollMode = scrollMode;
        if (fitMode == null) {
            throw new NullPointerException("Null getFitMode");
        }
        this.fitMode = fitMode;
        this.backgroundColor = backgroundColor;
        this.loadingProgressDrawable = loadingProgressDrawable;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
        this.invertColors = invertColors;
        this.toGrayscale = toGrayscale;
        this.startZoomScale = startZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.zoomOutBounce = zoomOutBounce;
        this.textSelectionEnabled = textSelectionEnabled;
        this.textSharingEnabled = textSharingEnabled;
        this.annotationEditingConfiguration = annotationEditingConfiguration;
        this.annotationRenderConfiguration = annotationRenderConfiguration;
        this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
        this.documentThemeConfiguration = documentThemeConfiguration;
        this.loggingEnabled = loggingEnabled;
        this.autosaveEnabled = autosaveEnabled;
        this.pagePadding = pagePadding;
        this.videoPlaybackEnabled = videoPlaybackEnabled;
    }

    /**
     * Goes through the checking constructor, so the null checks also apply to unparcelled data.
     * The argument order must match writeToParcel exactly: a field added, removed or moved in one
     * place must change the same way in the other, or values land in the wrong slots or fail their
     * casts.
     */
    private AutoParcel_PSPDFConfiguration(@NonNull Parcel in) {
        this(
                (String) in.readValue(CL),
                (PageScrollDirection) in.readValue(CL),
                (PageScrollMode) in.readValue(CL),
                (PageFitMode) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                (Integer) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Float) in.readValue(CL)).floatValue(),
                ((Float) in.readValue(CL)).floatValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                (AnnotationEditingConfiguration) in.readValue(CL),
                (AnnotationRenderConfiguration) in.readValue(CL),
                (PasswordViewThemeConfiguration) in.readValue(CL),
                (DocumentThemeConfiguration) in.readValue(CL),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Boolean) in.readValue(CL)).booleanValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Boolean) in.readValue(CL)).booleanValue());
    }

    /**
     * Every getter returns its stored field directly; the nested configuration objects are handed
     * out by reference.
     */
    @Override
    public final String getLicenseKey() {
        return licenseKey;
    }

    @Override
    public final PageScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    @Override
    public final PageScrollMode getScrollMode() {
        return scrollMode;
    }

    @Override
    public final PageFitMode getFitMode() {
        return fitMode;
    }

    @Override
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public final Integer getLoadingProgressDrawable() {
        return loadingProgressDrawable;
    }

    @Override
    public final int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    @Override
    public final int getDiskCacheSize() {
        return diskCacheSize;
    }

    @Override
    public final boolean isInvertColors() {
        return invertColors;
    }

    @Override
    public final boolean isToGrayscale() {
        return toGrayscale;
    }

    @Override
    public final float getStartZoomScale() {
        return startZoomScale;
    }

    @Override
    public final float getMaxZoomScale() {
        return maxZoomScale;
    }

    @Override
    public final boolean shouldZoomOutBounce() {
        return zoomOutBounce;
    }

    @Override
    public final boolean isTextSelectionEnabled() {
        return textSelectionEnabled;
    }

    @Override
    public final boolean isTextSharingEnabled() {
        return textSharingEnabled;
    }

    @Override
    public final AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
        return annotationEditingConfiguration;
    }

    @Override
    public final AnnotationRenderConfiguration getAnnotationRenderConfiguration() {
        return annotationRenderConfiguration;
    }

    @Override
    public final PasswordViewThemeConfiguration getPasswordViewThemeConfiguration() {
        return passwordViewThemeConfiguration;
    }

    @Override
    public final DocumentThemeConfiguration getDocumentThemeConfiguration() {
        return documentThemeConfiguration;
    }

    @Override
    public final boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Override
    public final boolean isAutosaveEnabled() {
        return autosaveEnabled;
    }

    @Override
    public final int getPagePadding() {
        return pagePadding;
    }

    @Override
    public final boolean isVideoPlaybackEnabled() {
        return videoPlaybackEnabled;
    }

    @Override
    public final String toString() {
        // Labels each value with its getter name and prints the license key in full.
        return "PSPDFConfiguration{"
                + "getLicenseKey=" + licenseKey
                + ", getScrollDirection=" + scrollDirection
                + ", getScrollMode=" + scrollMode
                + ", getFitMode=" + fitMode
                + ", getBackgroundColor=" + backgroundColor
                + ", getLoadingProgressDrawable=" + loadingProgressDrawable
                + ", getMemoryCacheSize=" + memoryCacheSize
                + ", getDiskCacheSize=" + diskCacheSize
                + ", isInvertColors=" + invertColors
                + ", isToGrayscale=" + toGrayscale
                + ", getStartZoomScale=" + startZoomScale
                + ", getMaxZoomScale=" + maxZoomScale
                + ", shouldZoomOutBounce=" + zoomOutBounce
                + ", isTextSelectionEnabled=" + textSelectionEnabled
                + ", isTextSharingEnabled=" + textSharingEnabled
                + ", getAnnotationEditingConfiguration=" + annotationEditingConfiguration
                + ", getAnnotationRenderConfiguration=" + annotationRenderConfiguration
                + ", getPasswordViewThemeConfiguration=" + passwordViewThemeConfiguration
                + ", getDocumentThemeConfiguration=" + documentThemeConfiguration
                + ", isLoggingEnabled=" + loggingEnabled
                + ", isAutosaveEnabled=" + autosaveEnabled
                + ", getPagePadding=" + pagePadding
                + ", isVideoPlaybackEnabled=" + videoPlaybackEnabled
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        // An identity check that skips the field-by-field comparison.
        if (o == this) {
            return true;
        }
        // Accepts any PSPDFConfiguration, not just this class, because every value is read through
        // the other object's getters.
        if (o instanceof PSPDFConfiguration) {
            PSPDFConfiguration that = (PSPDFConfiguration) o;
            // Required references are dereferenced directly because the constructor guarantees
            // they are non-null. Nullable fields use a ternary so that two nulls are equal and one
            // null is unequal. The floats are compared by bit pattern, so NaN equals NaN while
            // 0.0f and -0.0f differ, which matches hashCode.
            return licenseKey.equals(that.getLicenseKey())
                    && scrollDirection.equals(that.getScrollDirection())
                    && scrollMode.equals(that.getScrollMode())
                    && fitMode.equals(that.getFitMode())
                    && backgroundColor == that.getBackgroundColor()
                    && (loadingProgressDrawable == null
                        ? that.getLoadingProgressDrawable() == null
                        : loadingProgressDrawable.equals(that.getLoadingProgressDrawable()))
                    && memoryCacheSize == that.getMemoryCacheSize()
                    && diskCacheSize == that.getDiskCacheSize()
                    && invertColors == that.isInvertColors()
                    && toGrayscale == that.isToGrayscale()
                    && Float.floatToIntBits(startZoomScale) == Float.floatToIntBits(that.getStartZoomScale())
                    && Float.floatToIntBits(maxZoomScale) == Float.floatToIntBits(that.getMaxZoomScale())
                    && zoomOutBounce == that.shouldZoomOutBounce()
                    && textSelectionEnabled == that.isTextSelectionEnabled()
                    && textSharingEnabled == that.isTextSharingEnabled()
                    && (annotationEditingConfiguration == null
                        ? that.getAnnotationEditingConfiguration() == null
                        : annotationEditingConfiguration.equals(that.getAnnotationEditingConfiguration()))
                    && (annotationRenderConfiguration == null
                        ? that.getAnnotationRenderConfiguration() == null
                        : annotationRenderConfiguration.equals(that.getAnnotationRenderConfiguration()))
                    && (passwordViewThemeConfiguration == null
                        ? that.getPasswordViewThemeConfiguration() == null
                        : passwordViewThemeConfiguration.equals(that.getPasswordViewThemeConfiguration()))
                    && (documentThemeConfiguration == null
                        ? that.getDocumentThemeConfiguration() == null
                        : documentThemeConfiguration.equals(that.getDocumentThemeConfiguration()))
                    && loggingEnabled == that.isLoggingEnabled()
                    && autosaveEnabled == that.isAutosaveEnabled()
                    && pagePadding == that.getPagePadding()
                    && videoPlaybackEnabled == that.isVideoPlaybackEnabled();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order equals checks them: multiply by 1000003, then XOR in
        // the next field's hash. Arithmetic wraps in 32-bit int. For example, the first step gives
        // 1 * 1000003 = 1000003, which is then XORed with licenseKey.hashCode().
        int h = 1;
        h *= 1000003;
        h ^= licenseKey.hashCode();
        h *= 1000003;
        h ^= scrollDirection.hashCode();
        h *= 1000003;
        h ^= scrollMode.hashCode();
        h *= 1000003;
        h ^= fitMode.hashCode();
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        // A null nullable field contributes 0, so it hashes consistently with the null-equals-null
        // rule in equals.
        h ^= (loadingProgressDrawable == null) ? 0 : loadingProgressDrawable.hashCode();
        h *= 1000003;
        h ^= memoryCacheSize;
        h *= 1000003;
        h ^= diskCacheSize;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= invertColors ? 1231 : 1237;
        h *= 1000003;
        h ^= toGrayscale ? 1231 : 1237;
        h *= 1000003;
        // Uses the bit pattern, like equals, so that floats equal under equals always give the
        // same hash.
        h ^= Float.floatToIntBits(startZoomScale);
        h *= 1000003;
        h ^= Float.floatToIntBits(maxZoomScale);
        h *= 1000003;
        h ^= zoomOutBounce ? 1231 : 1237;
        h *= 1000003;
        h ^= textSelectionEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= textSharingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= (annotationEditingConfiguration == null) ? 0 : annotationEditingConfiguration.hashCode();
        h *= 1000003;
        h ^= (annotationRenderConfiguration == null) ? 0 : annotationRenderConfiguration.hashCode();
        h *= 1000003;
        h ^= (passwordViewThemeConfiguration == null) ? 0 : passwordViewThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (documentThemeConfiguration == null) ? 0 : documentThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= loggingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= autosaveEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= pagePadding;
        h *= 1000003;
        h ^= videoPlaybackEnabled ? 1231 : 1237;
        return h;
    }

    /**
     * Each primitive is autoboxed, so writeValue stores a type tag with it. The reading
     * constructor relies on that tag to return the Integer, Boolean or Float it casts to, and on
     * this exact order. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeValue(getLicenseKey());
        dest.writeValue(getScrollDirection());
        dest.writeValue(getScrollMode());
        dest.writeValue(getFitMode());
        dest.writeValue(getBackgroundColor());
        dest.writeValue(getLoadingProgressDrawable());
        dest.writeValue(getMemoryCacheSize());
        dest.writeValue(getDiskCacheSize());
        dest.writeValue(isInvertColors());
        dest.writeValue(isToGrayscale());
        dest.writeValue(getStartZoomScale());
        dest.writeValue(getMaxZoomScale());
        dest.writeValue(shouldZoomOutBounce());
        dest.writeValue(isTextSelectionEnabled());
        dest.writeValue(isTextSharingEnabled());
        dest.writeValue(getAnnotationEditingConfiguration());
        dest.writeValue(getAnnotationRenderConfiguration());
        dest.writeValue(getPasswordViewThemeConfiguration());
        dest.writeValue(getDocumentThemeConfiguration());
        dest.writeValue(isLoggingEnabled());
        dest.writeValue(isAutosaveEnabled());
        dest.writeValue(getPagePadding());
        dest.writeValue(isVideoPlaybackEnabled());
    }

    /**
     * Zero declares that the parcelled contents carry no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds one snapshot of the settings for the PDF viewer activity in final fields that are set once
 * in the constructor, and carries it between components as a Parcelable. CREATOR rebuilds an
 * instance by reading the values back from a Parcel and passing them through the same constructor
 * that direct callers use, so a parcelled instance gets the same null checks. writeToParcel and
 * the Parcel constructor must agree field for field and position for position, or every later
 * field is read into the wrong slot. Adding a field means adding it at the same place in the
 * constructor, the getters, writeToParcel, the Parcel constructor, equals, hashCode and toString.
 */
package com.pspdfkit.configuration.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Bundle;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import java.util.EnumSet;

/**
 * Immutable value class behind PSPDFActivityConfiguration, in the shape the auto-parcel processor
 * gives. The parcel format, equals, hashCode and toString all list the fields in the order of its
 * getters.
 */
final class AutoParcel_PSPDFActivityConfiguration extends PSPDFActivityConfiguration {
    /**
     * Passed to every readValue call so the Parcel can load the classes of the object-typed
     * fields, such as the configuration and theme objects, through this class's loader.
     */
    private static final ClassLoader classLoader = AutoParcel_PSPDFActivityConfiguration.class.getClassLoader();
    /**
     * Android looks up a public static field with exactly this name on any Parcelable class, so
     * renaming or removing it breaks unparcelling of this type.
     */
    public static final Parcelable.Creator<AutoParcel_PSPDFActivityConfiguration> CREATOR = new Creator<AutoParcel_PSPDFActivityConfiguration>() {
        // Delegates to the private Parcel constructor, which reads the values in writeToParcel's
        // order.
        public AutoParcel_PSPDFActivityConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_PSPDFActivityConfiguration(in);
        }

        // Called by the platform when it needs a typed array of this class, for example for a
        // parcelled array of configurations; the slots start out null.
        public AutoParcel_PSPDFActivityConfiguration[] newArray(int size) {
            return new AutoParcel_PSPDFActivityConfiguration[size];
        }
    };

    /**
     * Required: the constructor throws NullPointerException when it is null, so equals and
     * hashCode can call its methods without a null check.
     */
    private final PSPDFConfiguration configuration;
    private final String activityClass;
    /**
     * Kept as the reference that was passed in and returned as-is by getActivityExtras, so changes
     * made to that Bundle afterwards show up in this instance and in its equals and hashCode.
     */
    private final Bundle activityExtras;
    private final String activityTitle;
    private final int layout;
    private final boolean immersiveMode;
    private final boolean showPageNumberOverlay;
    private final boolean showPageLabels;
    private final boolean thumbnailBarEnabled;
    private final boolean thumbnailGridEnabled;
    private final boolean documentEditorEnabled;
    private final boolean searchEnabled;
    /**
     * Stored and compared as a plain int; this class gives it no range and checks none.
     */
    private final int searchType;
    private final boolean printingEnabled;
    /**
     * Required, like configuration; the constructor rejects null.
     */
    private final HUDViewMode hudViewMode;
    private final boolean annotationListEnabled;
    /**
     * Required as well, and stored as the reference that was passed in, so adding a type to the
     * set returned by getListedAnnotationTypes changes this instance.
     */
    private final EnumSet<AnnotationType> listedAnnotationTypes;
    private final boolean outlineEnabled;
    private final boolean bookmarkListEnabled;
    private final boolean bookmarkEditingEnabled;
    private final boolean shareEnabled;
    /**
     * Held as given, with no range check here.
     */
    private final int page;
    /**
     * This field and the theme configurations below may be null; equals, hashCode and toString
     * treat null explicitly for each of them.
     */
    private final SearchConfiguration searchConfiguration;
    private final ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
    private final InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
    private final ModularSearchThemeConfiguration modularSearchThemeConfiguration;
    private final OutlineThemeConfiguration outlineThemeConfiguration;
    private final ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
    private final ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;

    /**
     * Takes every field in getter order. Only configuration, hudViewMode and listedAnnotationTypes
     * are checked, and each failure throws NullPointerException naming the field, for example
     * "Null hudViewMode". The other references are kept even when null.
     */
    AutoParcel_PSPDFActivityConfiguration(PSPDFConfiguration configuration, String activityClass, Bundle activityExtras, String activityTitle, int layout, boolean immersiveMode, boolean showPageNumberOverlay, boolean showPageLabels, boolean thumbnailBarEnabled, boolean thumbnailGridEnabled, boolean documentEditorEnabled, boolean searchEnabled, int searchType, boolean printingEnabled, HUDViewMode hudViewMode, boolean annotationListEnabled, EnumSet<AnnotationType> listedAnnotationTypes, boolean outlineEnabled, boolean bookmarkListEnabled, boolean bookmarkEditingEnabled, boolean shareEnabled, int page, SearchConfiguration searchConfiguration, ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration, InlineSearchThemeConfiguration inlineSearchThemeConfiguration, ModularSearchThemeConfiguration modularSearchThemeConfiguration, OutlineThemeConfiguration outlineThemeConfiguration, ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration, ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration) {
        // Checked before any assignment, so a missing configuration fails before any other
        // argument is looked at.
        if (configuration == null) {
            throw new NullPointerException("Null configuration");
        }
        this.configuration = configuration;
        this.activityClass = activityClass;
        this.activityExtras = activityExtras;
        this.activityTitle = activityTitle;
        this.layout = layout;
        this.immersiveMode = immersiveMode;
        this.showPageNumberOverlay = showPageNumberOverlay;
        this.showPageLabels = showPageLabels;
        this.thumbnailBarEnabled = thumbnailBarEnabled;
        this.thumbnailGridEnabled = thumbnailGridEnabled;
        this.documentEditorEnabled = documentEditorEnabled;
        this.searchEnabled = searchEnabled;
        this.searchType = searchType;
        this.printingEnabled = printingEnabled;
        // The check sits just before its own assignment; the fields set above it do no harm on
        // failure because the half-built object is never returned.
        if (hudViewMode == null) {
            throw new NullPointerException("Null hudViewMode");
        }
        this.hudViewMode = hudViewMode;
        this.annotationListEnabled = annotationListEnabled;
        // The last null check; every argument after it may be null.
        if (listedAnnotationTypes == null) {
            throw new NullPointerException("Null listedAnnotationTypes");
        }
        this.listedAnnotationTypes = listedAnnotationTypes;
        this.outlineEnabled = outlineEnabled;
        this.bookmarkListEnabled = bookmarkListEnabled;
        this.bookmarkEditingEnabled = bookmarkEditingEnabled;
        this.shareEnabled = shareEnabled;
        this.page = page;
        this.searchConfiguration = searchConfiguration;
        this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
        this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
        this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
        this.outlineThemeConfiguration = outlineThemeConfiguration;
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
        this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
    }

    /**
     * Every getter returns the stored field directly, without copying; each one is final, so no
     * subclass can change what equals and hashCode see.
     */
    @Override
    public final PSPDFConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public final String getActivityClass() {
        return this.activityClass;
    }

    @Override
    public final Bundle getActivityExtras() {
        return this.activityExtras;
    }

    @Override
    public final String getActivityTitle() {
        return this.activityTitle;
    }

    @Override
    public final int getLayout() {
        return this.layout;
    }

    @Override
    public final boolean isImmersiveMode() {
        return this.immersiveMode;
    }

    @Override
    public final boolean isShowPageNumberOverlay() {
        return this.showPageNumberOverlay;
    }

    @Override
    public final boolean isShowPageLabels() {
        return this.showPageLabels;
    }

    @Override
    public final boolean isThumbnailBarEnabled() {
        return this.thumbnailBarEnabled;
    }

    @Override
    public final boolean isThumbnailGridEnabled() {
        return this.thumbnailGridEnabled;
    }

    @Override
    public final boolean isDocumentEditorEnabled() {
        return this.documentEditorEnabled;
    }

    @Override
    public final boolean isSearchEnabled() {
        return this.searchEnabled;
    }

    @Override
    public final int getSearchType() {
        return this.searchType;
    }

    @Override
    public final boolean isPrintingEnabled() {
        return this.printingEnabled;
    }

    @Override
    public final HUDViewMode getHudViewMode() {
        return this.hudViewMode;
    }

    @Override
    public final boolean isAnnotationListEnabled() {
        return this.annotationListEnabled;
    }

    /**
     * Returns the same EnumSet object that the constructor was given.
     */
    @Override
    public final EnumSet<AnnotationType> getListedAnnotationTypes() {
        return this.listedAnnotationTypes;
    }

    @Override
    public final boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }

    @Override
    public final boolean isBookmarkListEnabled() {
        return this.bookmarkListEnabled;
    }

    @Override
    public final boolean isBookmarkEditingEnabled() {
        return this.bookmarkEditingEnabled;
    }

    @Override
    public final boolean isShareEnabled() {
        return this.shareEnabled;
    }

    /**
     * Unlike the other getters this one has no get prefix; equals calls it on the other object by
     * this name.
     */
    @Override
    public final int page() {
        return this.page;
    }

    @Override
    public final SearchConfiguration getSearchConfiguration() {
        return this.searchConfiguration;
    }

    @Override
    public final ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration() {
        return this.actionBarIconsThemeConfiguration;
    }

    @Override
    public final InlineSearchThemeConfiguration getInlineSearchThemeConfiguration() {
        return this.inlineSearchThemeConfiguration;
    }

    @Override
    public final ModularSearchThemeConfiguration getModularSearchThemeConfiguration() {
        return this.modularSearchThemeConfiguration;
    }

    @Override
    public final OutlineThemeConfiguration getOutlineThemeConfiguration() {
        return this.outlineThemeConfiguration;
    }

    @Override
    public final ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration() {
        return this.thumbnailBarThemeConfiguration;
    }

    @Override
    public final ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration() {
        return this.thumbnailGridThemeConfiguration;
    }

    /**
     * Lists every field in getter order; string concatenation prints a null field as "null", and
     * the Bundle and EnumSet are printed through their own toString.
     */
    @Override
    public final String toString() {
        return "PSPDFActivityConfiguration{" + "configuration=" + this.configuration + ", activityClass=" + this.activityClass + ", activityExtras=" + this.activityExtras + ", activityTitle=" + this.activityTitle + ", layout=" + this.layout + ", immersiveMode=" + this.immersiveMode + ", showPageNumberOverlay=" + this.showPageNumberOverlay + ", showPageLabels=" + this.showPageLabels + ", thumbnailBarEnabled=" + this.thumbnailBarEnabled + ", thumbnailGridEnabled=" + this.thumbnailGridEnabled + ", documentEditorEnabled=" + this.documentEditorEnabled + ", searchEnabled=" + this.searchEnabled + ", searchType=" + this.searchType + ", printingEnabled=" + this.printingEnabled + ", hudViewMode=" + this.hudViewMode + ", annotationListEnabled=" + this.annotationListEnabled + ", listedAnnotationTypes=" + this.listedAnnotationTypes + ", outlineEnabled=" + this.outlineEnabled + ", bookmarkListEnabled=" + this.bookmarkListEnabled + ", bookmarkEditingEnabled=" + this.bookmarkEditingEnabled + ", shareEnabled=" + this.shareEnabled + ", page=" + this.page + ", searchConfiguration=" + this.searchConfiguration + ", actionBarIconsThemeConfiguration=" + this.actionBarIconsThemeConfiguration + ", inlineSearchThemeConfiguration=" + this.inlineSearchThemeConfiguration + ", modularSearchThemeConfiguration=" + this.modularSearchThemeConfiguration + ", outlineThemeConfiguration=" + this.outlineThemeConfiguration + ", thumbnailBarThemeConfiguration=" + this.thumbnailBarThemeConfiguration + ", thumbnailGridThemeConfiguration=" + this.thumbnailGridThemeConfiguration + "}";
    }

    /**
     * Accepts any PSPDFActivityConfiguration, not only this class, and reads the other side
     * through its getters, so another subclass holding the same values compares equal.
     */
    @Override
    public final boolean equals(Object o) {
        // Same reference: equal at once, with no field comparisons.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) falls through and returns false.
        if (o instanceof PSPDFActivityConfiguration) {
            PSPDFActivityConfiguration that = (PSPDFActivityConfiguration) o;
            // The three required fields are compared by calling equals on this side only, which
            // cannot be null here. Each nullable field counts as equal when both sides are null,
            // and primitives are compared with ==. The chain stops at the first field that
            // differs.
            return this.configuration.equals(that.getConfiguration())
                    && (this.activityClass == null ? that.getActivityClass() == null : this.activityClass.equals(that.getActivityClass()))
                    && (this.activityExtras == null ? that.getActivityExtras() == null : this.activityExtras.equals(that.getActivityExtras()))
                    && (this.activityTitle == null ? that.getActivityTitle() == null : this.activityTitle.equals(that.getActivityTitle()))
                    && this.layout == that.getLayout()
                    && this.immersiveMode == that.isImmersiveMode()
                    && this.showPageNumberOverlay == that.isShowPageNumberOverlay()
                    && this.showPageLabels == that.isShowPageLabels()
                    && this.thumbnailBarEnabled == that.isThumbnailBarEnabled()
                    && this.thumbnailGridEnabled == that.isThumbnailGridEnabled()
                    && this.documentEditorEnabled == that.isDocumentEditorEnabled()
                    && this.searchEnabled == that.isSearchEnabled()
                    && this.searchType == that.getSearchType()
                    && this.printingEnabled == that.isPrintingEnabled()
                    && this.hudViewMode.equals(that.getHudViewMode())
                    && this.annotationListEnabled == that.isAnnotationListEnabled()
                    && this.listedAnnotationTypes.equals(that.getListedAnnotationTypes())
                    && this.outlineEnabled == that.isOutlineEnabled()
                    && this.bookmarkListEnabled == that.isBookmarkListEnabled()
                    && this.bookmarkEditingEnabled == that.isBookmarkEditingEnabled()
                    && this.shareEnabled == that.isShareEnabled()
                    && this.page == that.page()
                    && (this.searchConfiguration == null ? that.getSearchConfiguration() == null : this.searchConfiguration.equals(that.getSearchConfiguration()))
                    && (this.actionBarIconsThemeConfiguration == null ? that.getActionBarIconsThemeConfiguration() == null : this.actionBarIconsThemeConfiguration.equals(that.getActionBarIconsThemeConfiguration()))
                    && (this.inlineSearchThemeConfiguration == null ? that.getInlineSearchThemeConfiguration() == null : this.inlineSearchThemeConfiguration.equals(that.getInlineSearchThemeConfiguration()))
                    && (this.modularSearchThemeConfiguration == null ? that.getModularSearchThemeConfiguration() == null : this.modularSearchThemeConfiguration.equals(that.getModularSearchThemeConfiguration()))
                    && (this.outlineThemeConfiguration == null ? that.getOutlineThemeConfiguration() == null : this.outlineThemeConfiguration.equals(that.getOutlineThemeConfiguration()))
                    && (this.thumbnailBarThemeConfiguration == null ? that.getThumbnailBarThemeConfiguration() == null : this.thumbnailBarThemeConfiguration.equals(that.getThumbnailBarThemeConfiguration()))
                    && (this.thumbnailGridThemeConfiguration == null ? that.getThumbnailGridThemeConfiguration() == null : this.thumbnailGridThemeConfiguration.equals(that.getThumbnailGridThemeConfiguration()));
        }
        // Reached for null and for any object that is not a PSPDFActivityConfiguration.
        return false;
    }

    /**
     * Folds the fields in getter order, multiplying the running value by 1000003 before XOR-ing in
     * each field's hash. It uses the same fields as equals, so equal instances hash alike. int
     * overflow just wraps around, which is harmless for a hash.
     */
    @Override
    public final int hashCode() {
        // Starting at 1 rather than 0 makes the first multiplication yield 1000003 instead of 0.
        int h = 1;
        h *= 1000003;
        // Worked example: if configuration.hashCode() were 5, h would go from 1 to 1000003 and
        // then to 1000003 ^ 5 = 1000006, because the low bits 0011 XOR 0101 give 0110.
        h ^= this.configuration.hashCode();
        h *= 1000003;
        // A null nullable field adds 0, so a null title and an empty field of another kind both
        // leave h unchanged at this step.
        h ^= (this.activityClass == null) ? 0 : this.activityClass.hashCode();
        h *= 1000003;
        h ^= (this.activityExtras == null) ? 0 : this.activityExtras.hashCode();
        h *= 1000003;
        h ^= (this.activityTitle == null) ? 0 : this.activityTitle.hashCode();
        h *= 1000003;
        h ^= this.layout;
        h *= 1000003;
        // true maps to 1231 and false to 1237, the same values Boolean.hashCode uses, so a flipped
        // flag always changes h.
        h ^= this.immersiveMode ? 1231 : 1237;
        h *= 1000003;
        h ^= this.showPageNumberOverlay ? 1231 : 1237;
        h *= 1000003;
        h ^= this.showPageLabels ? 1231 : 1237;
        h *= 1000003;
        h ^= this.thumbnailBarEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.thumbnailGridEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.documentEditorEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.searchEnabled ? 1231 : 1237;
        h *= 1000003;
        // An int field is XOR-ed in as its own value, with no extra mixing.
        h ^= this.searchType;
        h *= 1000003;
        h ^= this.printingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.hudViewMode.hashCode();
        h *= 1000003;
        h ^= this.annotationListEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.listedAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= this.outlineEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.bookmarkListEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.bookmarkEditingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.shareEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.page;
        h *= 1000003;
        h ^= (this.searchConfiguration == null) ? 0 : this.searchConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.actionBarIconsThemeConfiguration == null) ? 0 : this.actionBarIconsThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.inlineSearchThemeConfiguration == null) ? 0 : this.inlineSearchThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.modularSearchThemeConfiguration == null) ? 0 : this.modularSearchThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.outlineThemeConfiguration == null) ? 0 : this.outlineThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.thumbnailBarThemeConfiguration == null) ? 0 : this.thumbnailBarThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.thumbnailGridThemeConfiguration == null) ? 0 : this.thumbnailGridThemeConfiguration.hashCode();
        // The result depends on the order of the steps, so reordering them gives different hashes
        // for the same values.
        return h;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private AutoParcel_PSPDFActivityConfiguration(Parcel in) {
        // Each readValue yields a boxed or object value, which is cast back to the constructor's
        // parameter type. An Integer or Boolean read back as null would throw NullPointerException
        // when unboxed; writeToParcel always writes these boxed and non-null. The cast to EnumSet
        // of AnnotationType is unchecked.
        this(
                (PSPDFConfiguration) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (Bundle) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                (HUDViewMode) in.readValue(classLoader),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                (EnumSet<AnnotationType>) in.readValue(classLoader),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Boolean) in.readValue(classLoader)).booleanValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                (SearchConfiguration) in.readValue(classLoader),
                (ActionBarIconsThemeConfiguration) in.readValue(classLoader),
                (InlineSearchThemeConfiguration) in.readValue(classLoader),
                (ModularSearchThemeConfiguration) in.readValue(classLoader),
                (OutlineThemeConfiguration) in.readValue(classLoader),
                (ThumbnailBarThemeConfiguration) in.readValue(classLoader),
                (ThumbnailGridThemeConfiguration) in.readValue(classLoader));
    }

    /**
     * Writes each field with writeValue, which tags it with its type so that readValue can rebuild
     * it without further hints. The flags argument is ignored.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The first value written must be the first one read; the Parcel constructor depends on
        // this order.
        dest.writeValue(this.configuration);
        dest.writeValue(this.activityClass);
        dest.writeValue(this.activityExtras);
        dest.writeValue(this.activityTitle);
        // Primitives are boxed so they go through writeValue like the other fields, and the Parcel
        // constructor unboxes them in the same order.
        dest.writeValue(Integer.valueOf(this.layout));
        dest.writeValue(Boolean.valueOf(this.immersiveMode));
        dest.writeValue(Boolean.valueOf(this.showPageNumberOverlay));
        dest.writeValue(Boolean.valueOf(this.showPageLabels));
        dest.writeValue(Boolean.valueOf(this.thumbnailBarEnabled));
        dest.writeValue(Boolean.valueOf(this.thumbnailGridEnabled));
        dest.writeValue(Boolean.valueOf(this.documentEditorEnabled));
        dest.writeValue(Boolean.valueOf(this.searchEnabled));
        dest.writeValue(Integer.valueOf(this.searchType));
        dest.writeValue(Boolean.valueOf(this.printingEnabled));
        dest.writeValue(this.hudViewMode);
        dest.writeValue(Boolean.valueOf(this.annotationListEnabled));
        // Written as the same set object the instance holds; the reading side receives a newly
        // built set from readValue.
        dest.writeValue(this.listedAnnotationTypes);
        dest.writeValue(Boolean.valueOf(this.outlineEnabled));
        dest.writeValue(Boolean.valueOf(this.bookmarkListEnabled));
        dest.writeValue(Boolean.valueOf(this.bookmarkEditingEnabled));
        dest.writeValue(Boolean.valueOf(this.shareEnabled));
        // The last primitive; every value after it is an object that may be null.
        dest.writeValue(Integer.valueOf(this.page));
        dest.writeValue(this.searchConfiguration);
        dest.writeValue(this.actionBarIconsThemeConfiguration);
        dest.writeValue(this.inlineSearchThemeConfiguration);
        dest.writeValue(this.modularSearchThemeConfiguration);
        dest.writeValue(this.outlineThemeConfiguration);
        dest.writeValue(this.thumbnailBarThemeConfiguration);
        // The last value written, matching the last readValue in the Parcel constructor.
        dest.writeValue(this.thumbnailGridThemeConfiguration);
    }

    /**
     * Zero means no special contents, such as file descriptors, are flagged for this parcel.
     */
    @Override
    public final int describeContents() {
        return 0;
    }
}

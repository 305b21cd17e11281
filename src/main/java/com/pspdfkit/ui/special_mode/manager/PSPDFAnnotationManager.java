package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;

/**
 * Interface for notifying about annotation creation, updates, deselection and selection events.
 */
public interface PSPDFAnnotationManager {

    /**
     * Use to detect changes to the state of the annotation creation mode.
     */
    void registerAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    /**
     * Stops listening to annotation creation mode state changes.
     */
    void unregisterAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    /**
     * Use to detect whenever the properties of annotations being created change. For example this could be the size, color font or other properties.
     */
    void registerAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    /**
     * Stops listening to property change events for annotations which are being created.
     */
    void unregisterAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    /**
     * Use to detect changes to the state of the annotation editing mode.
     */
    void registerAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    /**
     * Stops listening to annotation editing mode state changes.
     */
    void unregisterAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    /**
     * Use to detect when an annotation is selected.
     */
    void registerAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    /**
     * Stops listening to annotation selection events.
     */
    void unregisterAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    /**
     * Use to detect when an annotation is deselected.
     */
    void registerAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    /**
     * Stops listening to annotation deselection events.
     */
    void unregisterAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    /**
     * Use to detect annotation modifications.
     */
    void registerAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    /**
     * Stops listening to annotation modifications.
     */
    void unregisterAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    /**
     * Use to detect changes to the state of annotation creation mode.
     */
    interface OnAnnotationCreationModeChangeListener {
        /**
         * Called when the user enters annotation creation mode.
         */
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        /**
         * Called when the user leaves annotation creation mode.
         */
        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        /**
         * Use to detect when the user switches between different annotation creation modes without leaving annotation creation all together.
         */
        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    /**
     * Use to detect changes to the state of annotation editing mode.
     */
    interface OnAnnotationEditingModeChangeListener {
        /**
         * Called when the user enters annotation editing mode.
         */
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        /**
         * Called when the user leaves annotation editing mode.
         */
        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        /**
         * Use to detect when the annotation editing mode changes without leaving annotation editing all together.
         */
        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }

    /**
     * Use to detect whenever the properties of annotations being created change. For example this could be the size, color font or other properties.
     */
    interface OnAnnotationCreationModeSettingsChangeListener {

        /**
         * Called whenever the properties of annotations being created change.
         */
        void onAnnotationCreationModeSettingsChange(@NonNull final AnnotationCreationController controller);
    }

    /**
     * Use to detect when an annotation is selected.
     */
    interface OnAnnotationSelectedListener {

        /**
         * Called when an annotation is selected.
         */
        void onAnnotationSelected(@NonNull final Annotation annotation, boolean isCreated);
    }

    /**
     * Use to detect when an annotation is deselected.
     */
    interface OnAnnotationDeselectedListener {

        /**
         * Called when an annotation is deselected.
         */
        void onAnnotationDeselected(@NonNull final Annotation annotation, boolean isCreated);
    }

    /**
     * Use to detect annotation modifications.
     */
    interface OnAnnotationUpdatedListener {

        /**
         * Called when an annotation is modified.
         */
        void onAnnotationUpdated(@NonNull final Annotation annotation);
    }
}

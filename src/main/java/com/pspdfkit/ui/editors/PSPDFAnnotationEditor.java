package com.pspdfkit.ui.editors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.AnnotationEditorFragment;
import com.pspdfkit.framework.NoteAnnotationEditorFragment;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.utils.Optional;

import rx.Observable;

/**
 * This class provides access to the PSPDFKit SDKs behavior for editing an annotation.
 */
public class PSPDFAnnotationEditor {
    /** Tag of the annotation editor fragment when added to a {@link FragmentManager} */
    public static final String FRAGMENT_EDITOR_TAG = "PSPDFKit.AnnotationEditor";

    /**
     * Interface definition for a callback to be invoked when an annotation editor view is dismissed.
     */
    public interface OnDismissedListener {
        /**
         * Called when the annotation editor view is dismissed.
         *
         * @param annotationEditor Annotation editor that was dismissed.
         * @param annotationRemoved {@code true} if annotation editor was dismissed due to user
         *                         removing the annotation.
         */
        void onAnnotationEditorDismissed(PSPDFAnnotationEditor annotationEditor, boolean annotationRemoved);
    }

    /** Fragment that controls this annotation editor. */
    @NonNull /* package */ final AnnotationEditorFragment fragment;

    /** {@link FragmentManager} that this annotation editor resides in. */
    @NonNull private final FragmentManager fragmentManager;

    /** Listener that will be notified when the annotation editor is dismissed. */
    @Nullable private OnDismissedListener onDismissedListener;

    /**
     * Factory method to create a {@link PSPDFAnnotationEditor annotation editor} for an {@link
     * com.pspdfkit.annotations.Annotation annotation}.
     *
     * @param annotation to create this annotation editor for.
     * @param pspdfFragment whose fragment manager, document, configuration and annotation settings
     *                      are used by this annotation editor.
     * @return An initialized annotation editor for the annotation if an appropriate annotation editor
     * implementation for the annotation type exists and the fragment has a document, {@code null} otherwise.
     * @throws NullPointerException if the provided annotation is null.
     */
    @Nullable
    public static PSPDFAnnotationEditor forAnnotation(@NonNull Annotation annotation, @NonNull PSPDFFragment pspdfFragment) {
        // The @NonNull annotation is not enforced at runtime, so this check fails with a clear
        // message instead of failing later on getType().
        if (annotation == null) {
            throw new NullPointerException("Can't create annotation editor: annotation was null.");
        }

        final AnnotationEditorFragment fragment;
        // Only note annotations have an editor. Every other type leaves fragment null, and the
        // method returns null.
        switch (annotation.getType()) {
            case NOTE:
                // An editor fragment already registered under FRAGMENT_EDITOR_TAG is reused rather
                // than replaced. The existing editor is then pointed at this annotation.
                fragment = createEditorFragment(NoteAnnotationEditorFragment.class, pspdfFragment.getFragmentManager());
                break;
            default:
                fragment = null;
        }

        // A document is required because its internal form is handed to the fragment. Without one,
        // null is returned even though a fragment was obtained.
        if (fragment != null && pspdfFragment.getDocument() != null) {
            // The constructor overwrites the fragment's dismissListener. When several editors wrap
            // the same fragment, only the most recently created one receives dismiss callbacks.
            final PSPDFAnnotationEditor annotationEditor = new PSPDFAnnotationEditor(fragment, pspdfFragment.getFragmentManager());
            fragment.setAnnotation(annotation);
            fragment.configuration = pspdfFragment.getConfiguration();
            fragment.document = pspdfFragment.getDocument().getInternal();
            fragment.annotationDefaults = pspdfFragment.getAnnotationDefaults();
            fragment.annotationPreferences = pspdfFragment.getAnnotationPreferences();
            return annotationEditor;
        } else {
            return null;
        }
    }

    /**
     * This restores a {@link PSPDFAnnotationEditor} from the storage of a {@link PSPDFFragment}.
     *
     * @param pspdfFragment used to restore the editor.
     * @return A restored editor if one was active, {@code null} otherwise.
     */
    @Nullable
    public static PSPDFAnnotationEditor restoreFromState(@NonNull PSPDFFragment pspdfFragment) {
        // Any fragment found under FRAGMENT_EDITOR_TAG is assumed to be an
        // AnnotationEditorFragment. Another fragment type stored under this tag would cause a
        // ClassCastException.
        final AnnotationEditorFragment fragment = (AnnotationEditorFragment) pspdfFragment.getFragmentManager()
                .findFragmentByTag(FRAGMENT_EDITOR_TAG);

        if (fragment != null && pspdfFragment.getDocument() != null) {
            // No annotation is set here. The restored fragment keeps the annotation it already
            // holds, and only the document, configuration and settings are refreshed.
            fragment.setDocument(pspdfFragment.getDocument().getInternal());
            fragment.configuration = pspdfFragment.getConfiguration();
            fragment.annotationDefaults = pspdfFragment.getAnnotationDefaults();
            fragment.annotationPreferences = pspdfFragment.getAnnotationPreferences();
            return new PSPDFAnnotationEditor(fragment, pspdfFragment.getFragmentManager());
        } else {
            return null;
        }
    }

    /**
     * Internal factory method to create a {@link PSPDFAnnotationEditor annotation editor} for an {@link
     * com.pspdfkit.annotations.Annotation annotation}.
     *
     * @param annotation to create this annotation editor for.
     * @param fragmentManager to create this annotation editor in.
     * @param document document to edit the annotation in.
     * @param configuration containing the styling options and features to enable
     * @return An initialized annotation editor for the annotation if an appropriate annotation editor
     * implementation for the annotation type exists, {@code null} otherwise.
     * @throws NullPointerException if the provided annotation is null.
     * @deprecated This is used internally.
     */
    @Deprecated
    @Nullable
    public static PSPDFAnnotationEditor forAnnotation(@NonNull Annotation annotation, @NonNull FragmentManager fragmentManager, @NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration) {
        if (annotation == null) {
            throw new NullPointerException("Can't create annotation editor: annotation was null.");
        }

        final AnnotationEditorFragment fragment;
        switch (annotation.getType()) {
            case NOTE:
                fragment = createEditorFragment(NoteAnnotationEditorFragment.class, fragmentManager);
                break;
            default:
                fragment = null;
        }

        // Unlike the PSPDFFragment overload, this one does not check the document and does not set
        // annotation defaults or preferences.
        if (fragment != null) {
            final PSPDFAnnotationEditor annotationEditor = new PSPDFAnnotationEditor(fragment, fragmentManager);
            fragment.setAnnotation(annotation);
            fragment.configuration = configuration;
            fragment.document = document.getInternal();
            return annotationEditor;
        } else {
            return null;
        }
    }

    /**
     * Internal method for restoring an {@link PSPDFAnnotationEditor} from the storage of a {@link PSPDFFragment}.
     *
     * @param document associated with the editor.
     * @param fragmentManager used to restore the editor.
     * @param configuration containing the styling options and features to enable
     * @return A restored editor if one was active, {@code null} otherwise.
     * @deprecated This is used internally.
     */
    @Deprecated
    @Nullable
    public static PSPDFAnnotationEditor restoreFromState(@NonNull PSPDFDocument document, @NonNull FragmentManager fragmentManager, @NonNull PSPDFConfiguration configuration) {
        final AnnotationEditorFragment fragment = (AnnotationEditorFragment) fragmentManager.findFragmentByTag(FRAGMENT_EDITOR_TAG);

        if (fragment != null) {
            // Annotation defaults and preferences are not refreshed here, unlike the PSPDFFragment
            // overload.
            fragment.setDocument(document.getInternal());
            fragment.configuration = configuration;
            return new PSPDFAnnotationEditor(fragment, fragmentManager);
        } else {
            return null;
        }
    }

    /**
     * This creates a new annotation editor with a fragment and an associated {@link FragmentManager}.
     */
    private PSPDFAnnotationEditor(@NonNull AnnotationEditorFragment fragment, @NonNull FragmentManager fragmentManager) {
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;
        // onDismissedListener is read when the dismiss happens, not when the editor is built. A
        // listener set after show() is therefore still notified.
        this.fragment.dismissListener = new AnnotationEditorFragment.DismissListener() {
            @Override
            public void onEditorFragmentDismissed(@NonNull AnnotationEditorFragment fragment, boolean removeAnnotation) {
                if (onDismissedListener != null) {
                    onDismissedListener.onAnnotationEditorDismissed(PSPDFAnnotationEditor.this, removeAnnotation);
                }
            }
        };
    }

    /**
     * Take control of the annotation editing process. This will render an editor UI displaying
     * annotation properties in the {@link FragmentManager} used on creation.
     *
     * @param readOnly If set to {@code true}, the note annotation editor is opened in read-only mode.
     */
    public void show(boolean readOnly) {
        // The read-only flag applies only to the note editor. Other editor fragments receive no
        // arguments, and any earlier arguments on a note editor are replaced.
        if (this.fragment instanceof NoteAnnotationEditorFragment) {
            Bundle args = new Bundle();
            args.putBoolean("NoteAnnotationEditor_readOnly", readOnly);
            this.fragment.setArguments(args);
        }
        // This tag is what restoreFromState and createEditorFragment search for. Changing it
        // breaks both reuse and restoration.
        this.fragment.show(this.fragmentManager, FRAGMENT_EDITOR_TAG);
    }

    /**
     * Take control of the annotation editing process. This will render an editor UI displaying
     * annotation properties in the {@link FragmentManager} used on creation.
     */
    public void show() {
        show(false);
    }

    /**
     * Set listener that will be notified when the annotation editor is dismissed.
     *
     * @param listener that's notified when the editor is dismissed.
     */
    public void setOnDismissedListener(@Nullable OnDismissedListener listener) {
        this.onDismissedListener = listener;
    }

    /**
     * Return an observable that emits the annotation being edited in the specified document.
     *
     * @param document the document the observable is created for.
     * @return {@link Observable} that returns the edited annotation.
     */
    public Observable<Optional<Annotation>> getAnnotation(PSPDFDocument document) {
        // The given document is used for the lookup, not the document stored in the fragment.
        return fragment.annotationProvider.observeAnnotation(document.getInternal());
    }

    /**
     * Create new instance of an annotation editor fragment. This will either retrieve an existing
     * fragment if one exists or create a new instance of the fragment if the provided fragment class
     * is valid. This method will throw in case the provided fragment class does not provide an instantiable
     * constructor.
     *
     * @param fragmentClass the class of the fragment of which to create the actual instance.
     * @param fragmentManager the fragment manager in which to look for an instance of the fragment.
     */
    @NonNull
    private static AnnotationEditorFragment createEditorFragment(@NonNull Class<? extends AnnotationEditorFragment> fragmentClass, @NonNull FragmentManager fragmentManager) {
        // Only one editor lives in a FragmentManager under this tag. The found fragment is
        // returned without checking it against fragmentClass.
        final AnnotationEditorFragment fragment = (AnnotationEditorFragment) fragmentManager.findFragmentByTag(FRAGMENT_EDITOR_TAG);
        if (fragment == null) {
            try {
                // newInstance() needs a public no-argument constructor. Any failure is wrapped in
                // an IllegalStateException.
                return fragmentClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Could not instantiate annotation editor fragment. Fragment requires a public empty constructor!", e);
            }
        }
        return fragment;
    }

}

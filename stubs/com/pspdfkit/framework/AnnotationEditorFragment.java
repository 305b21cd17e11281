/*
 * Stand-in for the PDF renderer SDK (not served): the dialog that edits one annotation.
 */
package com.pspdfkit.framework;

import android.support.v4.app.DialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.utils.Optional;

import rx.Observable;

public class AnnotationEditorFragment extends DialogFragment {

    public PSPDFConfiguration configuration;
    public InternalDocument document;
    /** The annotation defaults and preferences of the PSPDFFragment; the stand-in keeps none. */
    public Object annotationDefaults;
    public Object annotationPreferences;
    public DismissListener dismissListener;
    public final AnnotationSource annotationProvider = new AnnotationSource();

    private Annotation annotation;

    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    public void setDocument(InternalDocument document) {
        this.document = document;
    }

    public interface DismissListener {
        void onEditorFragmentDismissed(AnnotationEditorFragment fragment, boolean removeAnnotation);
    }

    /** Gives the annotation being edited. */
    public class AnnotationSource {
        public Observable<Optional<Annotation>> observeAnnotation(InternalDocument document) {
            return Observable.just(Optional.ofNullable(annotation));
        }
    }
}

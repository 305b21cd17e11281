/*
 * Stand-in for the PDF renderer SDK (not served): the editor of note annotations.
 */
package com.pspdfkit.framework;

public class NoteAnnotationEditorFragment extends AnnotationEditorFragment {
}

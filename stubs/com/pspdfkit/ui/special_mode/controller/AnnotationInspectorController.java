/*
 * Stand-in for the PDF renderer SDK (not served): shows and hides the annotation inspector.
 */
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationInspectorController {

    void showAnnotationInspector(boolean animated);

    void hideAnnotationInspector(boolean animated);

    void toggleAnnotationInspector(boolean animated);

    boolean isAnnotationInspectorVisible();
}

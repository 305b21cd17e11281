/*
 * Stand-in for the PDF renderer SDK (not served): the controller of the annotation editing mode.
 */
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationEditingController {
}

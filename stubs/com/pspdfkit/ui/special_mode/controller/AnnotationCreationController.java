/*
 * Stand-in for the PDF renderer SDK (not served): the controller of the annotation creation mode.
 */
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationCreationController {
}

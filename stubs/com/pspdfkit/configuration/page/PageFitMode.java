/*
 * Stand-in for the PDF renderer SDK (not served): the PageFitMode values.
 */
package com.pspdfkit.configuration.page;

public enum PageFitMode {
    FIT_TO_SCREEN, FIT_TO_WIDTH
}

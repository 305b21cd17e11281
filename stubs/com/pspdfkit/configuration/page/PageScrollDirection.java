/*
 * Stand-in for the PDF renderer SDK (not served): the PageScrollDirection values.
 */
package com.pspdfkit.configuration.page;

public enum PageScrollDirection {
    HORIZONTAL, VERTICAL
}

/*
 * Stand-in for the PDF renderer SDK (not served): the PageScrollMode values.
 */
package com.pspdfkit.configuration.page;

public enum PageScrollMode {
    PER_PAGE, CONTINUOUS
}

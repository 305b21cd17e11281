/*
 * Stand-in for the PDF renderer SDK (not served): the native table of a GoTo action.
 */
package com.pspdfkit.framework;

public class NativeGoToActionTable extends NativeTable {
}

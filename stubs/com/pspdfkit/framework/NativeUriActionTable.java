/*
 * Stand-in for the PDF renderer SDK (not served): the native table of a Uri action.
 */
package com.pspdfkit.framework;

public class NativeUriActionTable extends NativeTable {
}

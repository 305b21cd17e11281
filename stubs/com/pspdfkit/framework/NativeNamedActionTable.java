/*
 * Stand-in for the PDF renderer SDK (not served): the native table of a Named action.
 */
package com.pspdfkit.framework;

public class NativeNamedActionTable extends NativeTable {
}

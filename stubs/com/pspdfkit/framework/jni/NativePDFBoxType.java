/*
 * Stand-in for the PDF renderer SDK (not served): the NativePDFBoxType values.
 */
package com.pspdfkit.framework.jni;

public enum NativePDFBoxType {
    MEDIABOX, CROPBOX
}

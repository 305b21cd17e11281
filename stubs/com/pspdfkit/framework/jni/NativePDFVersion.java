/*
 * Stand-in for the PDF renderer SDK (not served): a PDF version as the engine reports it.
 */
package com.pspdfkit.framework.jni;

public class NativePDFVersion {

    private final int majorVersion;
    private final int minorVersion;

    public NativePDFVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}

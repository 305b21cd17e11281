/*
 * Stand-in for the PDF renderer SDK (not served): file name clean-up.
 */
package com.pspdfkit.framework;

public class FileNames {

    /** Replaces the characters that file systems reject with "_". */
    public static String sanitize(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }
}

/*
 * Stand-in for the PDF renderer SDK (not served): a source of document bytes other than a file.
 */
package com.pspdfkit.document.providers;

public interface DataProvider {

    byte[] read(long size, long offset);

    long getSize();

    String getUid();

    String getTitle();

    void release();
}

/*
 * Stand-in for the PDF renderer SDK (not served): a view that plays a media link.
 */
package com.pspdfkit.media;

public interface MediaViewController {

    void start(String options, String path);

    void close();
}

/*
 * Stand-in for the PDF renderer SDK (not served): told when a media view's content is ready or
 * failed.
 */
package com.pspdfkit.media;

public interface MediaViewListener {

    void onContentReady();

    void onContentError();
}

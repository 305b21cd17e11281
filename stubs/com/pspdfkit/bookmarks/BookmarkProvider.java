/*
 * Stand-in for the PDF renderer SDK (not served): the bookmarks of a document; the stand-in keeps
 * none.
 */
package com.pspdfkit.bookmarks;

public class BookmarkProvider {
}

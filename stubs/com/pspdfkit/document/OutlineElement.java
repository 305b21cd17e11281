/*
 * Stand-in for the PDF renderer SDK (not served): an entry of a document's outline; the stand-in
 * reads no outlines, so the lists stay empty.
 */
package com.pspdfkit.document;

public class OutlineElement {
}

/*
 * Stand-in for the PDF renderer SDK (not served): a data provider that can also be written.
 */
package com.pspdfkit.document.providers;

public interface WritableDataProvider extends DataProvider {

    boolean supportsAppending();
}

/*
 * Stand-in for the PDF renderer SDK (not served): the search settings; made by the in-tree
 * AutoParcel_SearchConfiguration.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcelable;

public abstract class SearchConfiguration implements Parcelable {

    public abstract int getStartSearchChars();

    public abstract int getSnippetLength();

    public abstract boolean isStartSearchOnCurrentPage();
}

/*
 * Common view of rooms and users that the searcher, sorter and highlighter rely on.
 */
package com.renrivik.search;

public interface SearchResultListItem {
    int ROOM_TYPE = 1;
    int USER_TYPE = 2;

    int getType();
    String getTitle();
    String getNormalizedTitle();
    String getJid();
    String getSecondarySearchValue();
    String[] getTokens();
    boolean getAutoJoin();
}

/*
 * Common view of room and user search results, where getType returns ROOM_TYPE (1) or USER_TYPE
 * (2) to tell them apart.
 */
package com.renrivik.model;

public interface SearchResultListItem
{
    public static final int ROOM_TYPE = 1;
    public static final int USER_TYPE = 2;

    public String getNormalizedTitle();

    public int getType();

    public String getTitle();

    public String getJid();

    public boolean getAutoJoin();
}

/*
 * Search result row for a room, copied field by field from a Room and reporting ROOM_TYPE.
 * createRoomSearchItem passes the room's jid, name, normalized name, public flag and topic, plus
 * an autoJoin value chosen by the caller.
 */
package com.renrivik.model;

public class RoomSearchItem implements SearchResultListItem
{
    public String jid = null;
    public String title = null;
    public String normalizedTitle = null;
    public String topic = null;
    public boolean isPublic;
    public boolean autoJoin;

    public static RoomSearchItem createRoomSearchItem(Room room, boolean autoJoin)
    {
        // The constructor takes topic after autoJoin, unlike the order in which the fields are
        // declared.
        RoomSearchItem roomSearchItem =
                new RoomSearchItem(room.jid, room.name, room.normalizedName, room.isPublic(), autoJoin, room.topic);
        return roomSearchItem;
    }

    public RoomSearchItem(final String jid, final String title, final String normalizedTitle, boolean isPublic,
                          boolean autoJoin, String topic)
    {
        this.jid = jid;
        this.title = title;
        this.normalizedTitle = normalizedTitle;
        this.isPublic = isPublic;
        this.autoJoin = autoJoin;
        this.topic = topic;
    }

    @Override
    public int getType()
    {
        return ROOM_TYPE;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getNormalizedTitle()
    {
        return normalizedTitle;
    }

    /**
     * getTopic is not part of SearchResultListItem, so callers need the concrete type to reach it.
     */
    public String getTopic()
    {
        return topic;
    }

    @Override
    public String getJid()
    {
        return jid;
    }

    @Override
    public boolean getAutoJoin()
    {
        return autoJoin;
    }
}

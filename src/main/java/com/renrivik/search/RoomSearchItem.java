/*
 * Search entry for a chat room. The constructor derives normalizedTitle by lowercasing the title
 * in the default locale and splits it on whitespace into tokens. These fields are public, so later
 * changes to title do not update the derived ones. The secondary search value is always "", so
 * mention rules never match a room for a non-empty token, and the highlighter appends no "@" part.
 */
package com.renrivik.search;

import com.renrivik.model.Room;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RoomSearchItem implements SearchResultListItem {
    public String jid;
    public String title;
    public String normalizedTitle;
    public String topic;
    public boolean isPublic;
    public boolean autoJoin;
    public String[] tokens;

    public static RoomSearchItem createRoomSearchItem(Room room, boolean autoJoin) {
        // The room's normalizedName becomes the display title, and it is also lowercased to form
        // normalizedTitle.
        return new RoomSearchItem(room.jid, room.normalizedName, room.isPublic(), autoJoin, room.topic);
    }

    public RoomSearchItem(String jid, String title, boolean isPublic, boolean autoJoin, String topic) {
        this.jid = jid;
        this.title = title;
        this.normalizedTitle = title.toLowerCase(Locale.getDefault());
        this.tokens = StringUtils.split(this.normalizedTitle);
        this.isPublic = isPublic;
        this.autoJoin = autoJoin;
        this.topic = topic;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getNormalizedTitle() {
        return normalizedTitle;
    }

    @Override
    public String getJid() {
        return jid;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public String[] getTokens() {
        return tokens;
    }

    @Override
    public int getType() {
        return ROOM_TYPE;
    }

    @Override
    public boolean getAutoJoin() {
        return autoJoin;
    }

    @Override
    public String getSecondarySearchValue() {
        return "";
    }
}

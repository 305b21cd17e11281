/*
 * Converts between the stored RoomData form and the Room model, and builds RoomData from an HTTP
 * ChangedRoom or a disco RoomItem. The Func1 constants wrap fromData so the conversions can be
 * passed to Rx operators. Each method returns null for null input.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.RoomData;
import com.renrivik.http.model.ChangedRoom;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

/**
 * Translates RoomData model objects to and from Room model objects.
 * This object does NOT delete object. When an object is no longer needed, it must be removed
 * from the underlying data store by some higher level object.
 */
public class RoomDataMapper {

    private RoomDataMapper() {}

    /**
     * Single-item mapper for use with Rx map(); a null RoomData yields a null Room.
     */
    public static Func1<RoomData, Room> MAP_FROM_DATA = new Func1<RoomData, Room>() {
        @Override
        public Room call(final RoomData roomData) {
            return RoomDataMapper.fromData(roomData);
        }
    };

    public static Func1<List<RoomData>, List<Room>> MAP_LIST_FROM_DATA = new Func1<List<RoomData>, List<Room>>() {
        @Override
        public List<Room> call(final List<RoomData> roomDataList) {
            // Keeps order and size. A null element becomes a null Room, while a null list throws
            // when its size is read.
            final List<Room> out = new ArrayList<Room>(roomDataList.size());
            for (RoomData rd : roomDataList) {
                out.add(fromData(rd));
            }
            return out;
        }
    };

    public static RoomData toData(final Room room) {
        if (room == null) {
            return null;
        }

        return RoomData.newBuilder()
                .id(room.id)
                .jid(room.jid)
                .name(room.name)
                .normalizedName(room.normalizedName)
                .ownerId(room.ownerId)
                .topic(room.topic)
                .guestUrl(room.guestUrl)
                .lastActiveDate(room.lastActive == null ? 0 : room.lastActive.getTime())
                .privacy(room.privacy)
                .version(room.version)
                .build();
    }

    public static RoomData toData(final ChangedRoom room) {
        if (room == null) {
            return null;
        }

        // The owner id arrives as a string and is parsed; a missing owner gives 0, and a
        // non-numeric id throws NumberFormatException.
        final int ownerId = room.owner != null ? Integer.parseInt(room.owner.id) : 0;
        return RoomData.newBuilder()
                .id(room.id)
                .jid(room.jid)
                .name(room.name)
                .normalizedName(StringUtils.stripAccents(room.name))
                .ownerId(ownerId)
                .topic(room.topic)
                .guestUrl(room.guestAccessURL)
                .privacy(room.privacy)
                .version(room.version)
                .build();
    }

    /**
     * fromData always gives a Room with a non-null lastActive. A stored 0 becomes the epoch date,
     * so a room saved with no date comes back dated at the epoch.
     */
    public static Room fromData(final RoomData data) {
        if (data == null) {
            return null;
        }

        return Room.newBuilder()
                .id(data.getId())
                .jid(data.getJid())
                .privacy(data.getPrivacy())
                .guestUrl(data.getGuestUrl())
                .topic(data.getTopic())
                .name(data.getName())
                .normalizedName(data.getNormalizedName())
                .ownerId(data.getOwnerId())
                .lastActive(new Date(data.getLastActiveDate()))
                .version(data.getVersion())
                .build();
    }

    /**
     * Reads the disco item's named values. "id" must parse as an int, or NumberFormatException is
     * thrown.
     */
    public static RoomData fromDisco(final RoomItem roomItem) {
        if(roomItem == null) {
            return null;
        }

        RoomData.Builder builder = RoomData.newBuilder();
        builder.name(roomItem.getName())
                .normalizedName(StringUtils.stripAccents(roomItem.getName()))
                .id(Integer.parseInt(roomItem.getValue("id")))
                .jid(roomItem.getJid())
                .topic(roomItem.getValue("topic"))
                .version(roomItem.getValue("version"));

        // last_active is set only when present, so an absent value leaves the builder's default.
        // When present it must parse as a long.
        if(roomItem.getValue("last_active") != null) {
            builder.lastActiveDate(Long.parseLong(roomItem.getValue("last_active")));
        }

        // The owner's numeric id is taken from the owner value through JIDUtils.
        int ownerId = JIDUtils.getJidUserId(roomItem.getValue("owner"));

        builder.privacy(roomItem.getValue("privacy"))
                .ownerId(ownerId)
                .guestUrl(roomItem.getValue("guest_url"));

        return builder.build();
    }
}

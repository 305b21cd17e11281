/*
 * Converts between stored UserData records and Smack roster items, one at a time or as lists, and
 * exposes the conversions as Rx functions for map calls on repository streams.
 */
package com.renrivik.xmpp;

import com.renrivik.hipstor.model.UserData;
import com.renrivik.util.JIDUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.RosterPacket;

import rx.functions.Func1;

public class RosterItemMapper {

    public static final Func1<? super List<UserData>, List<RosterPacket.Item>> MAP_LIST_TO_ROSTER = new Func1<List<UserData>, List<RosterPacket.Item>>() {
        @Override
        public List<RosterPacket.Item> call(List<UserData> userDatas) {
            return toPacket(userDatas);
        }
    };

    public static final Func1<? super UserData, RosterPacket.Item> MAP_TO_ROSTER = new Func1<UserData, RosterPacket.Item>() {
        @Override
        public RosterPacket.Item call(UserData item) {
            return toPacket(item);
        }
    };


    /**
     * Holds only static members, so it is never instantiated.
     */
    private RosterItemMapper() {}


    /**
     * The stored name fills both the item's name and its display name, so a separate display name
     * is not carried over.
     */
    public static RosterPacket.Item toPacket(UserData userData) {
        final RosterPacket.Item item = new RosterPacket.Item();
        item.setName(userData.getName());
        item.setDisplayName(userData.getName());
        item.setUser(userData.getJid());
        item.setEmail(userData.getEmail());
        item.setPhotoUrl(userData.getPhotoUrl());
        item.setMentionName(userData.getMentionName());
        item.setVersion(userData.getVersion());

        return item;
    }

    /**
     * Output keeps the input order, one item per record.
     */
    public static List<RosterPacket.Item> toPacket(List<UserData> userDatas) {
        List<RosterPacket.Item> packets = new ArrayList<>(userDatas.size());
        for (UserData userData : userDatas) {
            packets.add(toPacket(userData));
        }

        return packets;
    }

    /**
     * The id is derived from the JID by JIDUtils, and only an accent-stripped form of the display
     * name is stored: "Zoë" becomes "Zoe", while the name field keeps the item's name unchanged.
     * StringUtils.stripAccents returns null for a null display name.
     */
    public static UserData fromPacket(final RosterPacket.Item rosterPacketItem) {
        final String name = rosterPacketItem.getName();
        final String displayName = rosterPacketItem.getDisplayName();

        return UserData.newBuilder()
                .jid(rosterPacketItem.getUser())
                .id(JIDUtils.getJidUserId(rosterPacketItem.getUser()))
                .name(name)
                .photoUrl(rosterPacketItem.getPhotoUrl())
                .normalizedDisplayName(StringUtils.stripAccents(displayName))
                .mentionName(rosterPacketItem.getMentionName())
                .email(rosterPacketItem.getEmail())
                .version(rosterPacketItem.getVersion())
                .build();
    }

}
